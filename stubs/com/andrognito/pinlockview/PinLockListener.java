package com.andrognito.pinlockview;

/**
 * Replacement for the unserved PIN-pad library: what the pad reports as digits are entered.
 */
public interface PinLockListener {
    void onComplete(String pin);

    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
