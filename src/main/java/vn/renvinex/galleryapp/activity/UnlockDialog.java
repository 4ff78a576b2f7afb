/*
 * Gates access with a PIN dialog and reports through two abstract callbacks supplied by the
 * caller. A PIN equal to the stored passcode dismisses the dialog and calls onSuccess. A wrong PIN
 * clears the input and shows a message. The right-hand text dismisses the dialog and calls
 * onCancel. When no passcode is stored, show() calls onSuccess without displaying anything.
 */
package vn.renvinex.galleryapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.util.PasscodeUtils;
import vn.renvinex.pinlockview.IndicatorDots;
import vn.renvinex.pinlockview.PinLockListener;
import vn.renvinex.pinlockview.PinLockView;

public abstract class UnlockDialog extends Dialog {
    public abstract void onSuccess();
    public abstract void onCancel();

    protected UnlockDialog(@NonNull Activity activity) {
        super(activity, R.style.UnlockDialog);
        // The layout and listeners are ready as soon as the constructor returns, before show().
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps do nothing, so the dialog closes only through a correct PIN or
        // tvRight.
        setCancelable(false);
        setContentView(R.layout.dialog_unlock);

        TextView tvRight = findViewById(R.id.tvRight);
        TextView tvNotify = findViewById(R.id.tvNotify);
        IndicatorDots indicator=findViewById(R.id.indicatorDots);
        PinLockView pinLockView = findViewById(R.id.pinLockView);
        pinLockView.attachIndicatorDots(indicator);
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                if(pin.equals(PasscodeUtils.getPasscode())) {
                    UnlockDialog.this.dismiss();
                    onSuccess();
                } else {
                    // The dialog stays open for another try; the number of attempts is not
                    // limited.
                    pinLockView.resetPinLockView();
                    tvNotify.setText(UnlockDialog.this.getContext().getString(R.string.incorrect_passcode));
                }
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {

            }
        });

        tvRight.setOnClickListener(v -> {
            UnlockDialog.this.dismiss();
            onCancel();
        });
    }

    @Override
    public void show() {
        // An empty passcode means none is set; onSuccess runs inside show(), before this
        // dismiss().
        if(!PasscodeUtils.getPasscode().equals("")) {
            super.show();
        } else {
            onSuccess();
            dismiss();
        }
    }
}
