/*
 * Builds four rows of three cells from KEYS and sends each press through onKey. onKey edits the
 * pin string, updates any attached IndicatorDots, then calls one listener method: onEmpty,
 * onComplete or onPinChange. The dots and the listener are both optional and can be attached in
 * either order.
 */
package vn.renvinex.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A keypad of the digits 1-9 and 0 and a delete key (U+232B), built in code. Once the PIN has
 * PIN_LENGTH (4) digits the listener's onComplete gets it; further digits are ignored until
 * resetPinLockView.
 */
public class PinLockView extends LinearLayout {
    /**
     * The empty entry becomes a blank spacer left of 0. Index 11 is the delete key, and onKey
     * finds it by that index.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "\u232B"};
    static final int PIN_LENGTH = 4;
    private String pin = "";
    private PinLockListener listener;
    private IndicatorDots indicatorDots;

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int height = (int) (72 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // A new row starts at every third key, beginning with index 0, so row is set before
            // the first use.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            }
            // Zero width with weight 1 makes the three cells share the row's width equally.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            if (KEYS[i].isEmpty()) {
                row.addView(new View(context), params);
                continue;
            }
            Button button = new Button(context);
            button.setText(KEYS[i]);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            button.setBackground(null);
            final String key = KEYS[i];
            button.setOnClickListener(v -> onKey(key));
            row.addView(button, params);
        }
    }

    private void onKey(String key) {
        if (key.equals(KEYS[11])) {
            // Delete on an empty pin does nothing and sends no callback.
            if (pin.isEmpty()) return;
            pin = pin.substring(0, pin.length() - 1);
        } else {
            if (pin.length() >= PIN_LENGTH) return;
            pin += key;
        }
        if (indicatorDots != null) indicatorDots.updateDot(pin.length());
        if (listener == null) return;
        // For example, deleting from "1" leaves "", which fires onEmpty; typing a fourth digit
        // fires onComplete with the whole pin.
        if (pin.isEmpty()) {
            listener.onEmpty();
        } else if (pin.length() == PIN_LENGTH) {
            listener.onComplete(pin);
        } else {
            listener.onPinChange(pin.length(), pin);
        }
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        this.indicatorDots = indicatorDots;
        // Shows any digits typed before the dots were attached.
        indicatorDots.updateDot(pin.length());
    }

    public void resetPinLockView() {
        pin = "";
        // Reset redraws the dots but sends no listener callback.
        if (indicatorDots != null) indicatorDots.updateDot(0);
    }
}
