package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Replacement for the unserved PIN-pad library: a pad of the digits 0 to 9 and a delete key.
 * Each digit is added until the set length is reached, which reports the whole PIN to
 * onComplete; every change is reported to onPinChange, and deleting the last digit to onEmpty.
 */
public class PinLockView extends LinearLayout {
    private static final String DELETE = "Del";
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};

    private final StringBuilder pin = new StringBuilder();
    /**
     * Layout attributes are not read, so the length stays 4 until setPinLength is called and keys
     * are always white text; the library reads pin length and key styling from XML.
     */
    private int pinLength = 4;
    private IndicatorDots indicatorDots;
    private PinLockListener listener;

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int column = 0; column < 3; column++) {
                final String key = KEYS[row * 3 + column];
                TextView button = new TextView(context);
                button.setText(key);
                button.setGravity(Gravity.CENTER);
                button.setTextColor(Color.WHITE);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                if (!key.isEmpty()) button.setOnClickListener(v -> onKey(key));
                line.addView(button, new LayoutParams(0, (int) (64 * getResources().getDisplayMetrics().density), 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void onKey(String key) {
        if (DELETE.equals(key)) {
            if (pin.length() == 0) return;
            pin.deleteCharAt(pin.length() - 1);
        } else {
            if (pin.length() >= pinLength) return;
            pin.append(key);
        }
        if (indicatorDots != null) indicatorDots.updateDots(pin.length());
        if (listener == null) return;
        if (pin.length() == 0) {
            listener.onEmpty();
        } else {
            listener.onPinChange(pin.length(), pin.toString());
            if (pin.length() == pinLength) listener.onComplete(pin.toString());
        }
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        if (indicatorDots != null) indicatorDots.setPinLength(pinLength);
        resetPinLockView();
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        this.indicatorDots = indicatorDots;
        indicatorDots.setPinLength(pinLength);
        indicatorDots.updateDots(pin.length());
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void resetPinLockView() {
        pin.setLength(0);
        if (indicatorDots != null) indicatorDots.updateDots(0);
    }
}
