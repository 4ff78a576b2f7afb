package vn.renvinex.pinlockview;

/**
 * Told about every change of the PIN typed on a PinLockView.
 */
public interface PinLockListener {
    void onComplete(String pin);

    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
