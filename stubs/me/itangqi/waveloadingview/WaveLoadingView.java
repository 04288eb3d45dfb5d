/*
 * Draws a still wave clipped to a circle, with no animation or title text, unlike the library's
 * view, which animates its wave.
 */
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Replacement for the unserved wave-progress library: a circle filled from the bottom up to the
 * progress value (0 to 100) in the wave colour, with a wavy surface, ringed in the border colour.
 */
public class WaveLoadingView extends View {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circle = new Path();
    private final Path wave = new Path();
    private int progressValue;

    /**
     * XML attributes are ignored here and only fixed defaults apply, while the library reads its
     * styled attributes.
     */
    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.RED);
        wavePaint.setColor(Color.argb(125, 255, 0, 0));
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = Math.max(0, Math.min(100, progressValue));
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float radius = size / 2 - borderPaint.getStrokeWidth();
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        circle.reset();
        circle.addCircle(cx, cy, radius, Path.Direction.CW);
        float level = cy + radius - 2 * radius * progressValue / 100f;
        float amplitude = radius * 0.06f;
        wave.reset();
        wave.moveTo(cx - radius, cy + radius);
        for (float x = cx - radius; x <= cx + radius; x += 4) {
            wave.lineTo(x, level + amplitude * (float) Math.sin((x - cx) / radius * 2 * Math.PI));
        }
        wave.lineTo(cx + radius, cy + radius);
        wave.close();
        canvas.save();
        canvas.clipPath(circle);
        canvas.drawPath(wave, wavePaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius, borderPaint);
    }
}
