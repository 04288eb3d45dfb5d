package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Replacement for the unserved PIN-pad library: a row of dots, one per digit of the PIN; a dot
 * is activated (filled) for each digit entered on the attached PinLockView.
 */
public class IndicatorDots extends LinearLayout {

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    void setPinLength(int pinLength) {
        removeAllViews();
        // Layout attributes for dot size, spacing and drawables are not read: each dot is a fixed
        // 14dp white ring, filled when activated, where the library takes these from XML.
        int size = (int) (14 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pinLength; i++) {
            View dot = new View(getContext());
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_activated}, dot(Color.WHITE, Color.WHITE));
            states.addState(new int[0], dot(Color.TRANSPARENT, Color.WHITE));
            dot.setBackground(states);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
    }

    void updateDots(int filled) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setActivated(i < filled);
        }
    }

    private GradientDrawable dot(int fill, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(fill);
        drawable.setStroke((int) (2 * getResources().getDisplayMetrics().density), stroke);
        return drawable;
    }
}
