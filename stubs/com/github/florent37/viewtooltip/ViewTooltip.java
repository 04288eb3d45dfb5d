package com.github.florent37.viewtooltip;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Replacement for the unserved tooltip library: a rounded text bubble added to the window beside
 * a view (below it, aligned to its start or centre). It hides after the auto-hide delay or on a
 * tap, then calls the hide listener.
 */
public class ViewTooltip {
    public enum Position {BOTTOM}

    public enum ALIGN {START, CENTER}

    public interface ListenerHide {
        void onHide(View view);
    }

    private final View view;
    private final TextView tip;
    private final GradientDrawable background = new GradientDrawable();
    private ALIGN align = ALIGN.START;
    private boolean autoHide;
    private long duration;
    private boolean clickToHide;
    private boolean withShadow = true;
    private ListenerHide listenerHide;

    private ViewTooltip(View view) {
        this.view = view;
        this.tip = new TextView(view.getContext());
        int padding = (int) (8 * view.getResources().getDisplayMetrics().density);
        tip.setPadding(2 * padding, padding, 2 * padding, padding);
        tip.setBackground(background);
    }

    public static ViewTooltip on(View view) {
        return new ViewTooltip(view);
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    public ViewTooltip clickToHide(boolean clickToHide) {
        this.clickToHide = clickToHide;
        return this;
    }

    public ViewTooltip align(ALIGN align) {
        this.align = align;
        return this;
    }

    public ViewTooltip text(String text) {
        tip.setText(text);
        return this;
    }

    public ViewTooltip textColor(int color) {
        tip.setTextColor(color);
        return this;
    }

    public ViewTooltip color(int color) {
        background.setColor(color);
        return this;
    }

    /**
     * The position is ignored and the bubble always sits below the view; Position has only BOTTOM
     * here, where the library also places tooltips above, left or right.
     */
    public ViewTooltip position(Position position) {
        return this;
    }

    public ViewTooltip textTypeFace(Typeface typeface) {
        tip.setTypeface(typeface);
        return this;
    }

    public ViewTooltip corner(int corner) {
        background.setCornerRadius(corner);
        return this;
    }

    public ViewTooltip withShadow(boolean withShadow) {
        this.withShadow = withShadow;
        return this;
    }

    public ViewTooltip textSize(int unit, float size) {
        tip.setTextSize(unit, size);
        return this;
    }

    public ViewTooltip onHide(ListenerHide listenerHide) {
        this.listenerHide = listenerHide;
        return this;
    }

    /**
     * The bubble has no arrow pointing at the view, unlike the library's tooltip, which draws one.
     */
    public ViewTooltip show() {
        final ViewGroup root = (ViewGroup) view.getRootView();
        if (withShadow) tip.setElevation(4 * view.getResources().getDisplayMetrics().density);
        tip.setVisibility(View.INVISIBLE);
        root.addView(tip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tip.post(new Runnable() {
            @Override
            public void run() {
                int[] target = new int[2];
                int[] origin = new int[2];
                view.getLocationInWindow(target);
                root.getLocationInWindow(origin);
                float x = target[0] - origin[0];
                if (align == ALIGN.CENTER) x += (view.getWidth() - tip.getWidth()) / 2f;
                tip.setX(Math.max(0, Math.min(x, root.getWidth() - tip.getWidth())));
                tip.setY(target[1] - origin[1] + view.getHeight());
                tip.setVisibility(View.VISIBLE);
            }
        });
        if (clickToHide) {
            tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
        }
        if (autoHide) {
            tip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            }, duration);
        }
        return this;
    }

    private void hide() {
        ViewGroup parent = (ViewGroup) tip.getParent();
        if (parent == null) return;
        parent.removeView(tip);
        if (listenerHide != null) listenerHide.onHide(tip);
    }
}
