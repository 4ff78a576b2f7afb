/*
 * Turns the passcode lock on or off with a PIN pad. onViewCreated reads the stored passcode from
 * PasscodeUtils: if it is empty it installs the set flow, in which the new PIN must be entered
 * twice; otherwise it installs the remove flow, in which the entered PIN must match the stored
 * one. initViews runs in BaseFragment.onCreateView before onViewCreated, so the views exist when
 * the listeners are attached. On success the new value is stored or cleared, a toast is shown and
 * the screen goes back.
 */
package vn.renvinex.galleryapp.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.util.PasscodeUtils;
import vn.renvinex.pinlockview.IndicatorDots;
import vn.renvinex.pinlockview.PinLockListener;
import vn.renvinex.pinlockview.PinLockView;

public class PasscodeFragment extends BaseFragment {

    // region views
    private TextView tvLeft;
    private TextView tvTitle;
    private TextView tvInstruction;
    private TextView tvNotify;
    private PinLockView pinLockView;
    // endregion

    // region properties
    private String passcode = "";
    /**
     * This starts false and becomes true after the first PIN. Nothing sets it back, so after a
     * mismatch the user is asked again only for the confirmation of that same first PIN.
     */
    private boolean isConfirm = false;
    // endregion

    // region constructors
    public static PasscodeFragment _instance() {
        Bundle args = new Bundle();
        PasscodeFragment fragment = new PasscodeFragment();
        fragment.setArguments(args);
        return fragment;
    }
    // endregion

    // region implement methods
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        passcode = PasscodeUtils.getPasscode();
        if (passcode.equals("")) {
            tvTitle.setText(getString(R.string.turn_passcode_on));
            tvInstruction.setText(getString(R.string.enter_your_new_passcode));
            initPinLockToSetLock();
        } else {
            tvTitle.setText(getString(R.string.turn_passcode_off));
            tvInstruction.setText(getString(R.string.enter_your_passcode));
            initPinLockToRemoveLock();
        }
        initActions();
    }
    // endregion

    // region super implement methods
    @Override
    public int getLayout() {
        return R.layout.fragment_passcode;
    }

    @Override
    public void initViews(View view) {
        tvLeft = view.findViewById(R.id.tvLeft);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvInstruction = view.findViewById(R.id.tvInstruction);
        tvNotify = view.findViewById(R.id.tvNotify);
        IndicatorDots indicatorDots = view.findViewById(R.id.indicatorDots);
        pinLockView = view.findViewById(R.id.pinLockView);
        // The indicator dots are attached to the pad so they follow the number of digits entered.
        pinLockView.attachIndicatorDots(indicatorDots);
    }
    // endregion

    // region methods
    private void initActions() {
        tvLeft.setOnClickListener((e) -> activity.onBackPressed());
    }

    private void initPinLockToSetLock() {
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                // Example: entering 1234 stores it, asks the user to verify and clears the pad.
                // Entering 1234 again saves it and closes the screen; entering 1243 instead shows
                // the not-match note and clears the pad, while 1234 is still kept.
                if (!isConfirm) {
                    passcode = pin;
                    tvInstruction.setText(getString(R.string.verify_your_new_passcode));
                    pinLockView.resetPinLockView();
                    isConfirm = true;
                } else {
                    if (passcode.equals(pin)) {
                        Toast.makeText(activity, getString(R.string.turn_passcode_on), Toast.LENGTH_SHORT).show();
                        PasscodeUtils.setPasscode(passcode);
                        activity.onBackPressed();
                    } else {
                        tvNotify.setText(getString(R.string.passcode_not_match));
                        pinLockView.resetPinLockView();
                    }
                }
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
            }
        });
    }

    private void initPinLockToRemoveLock() {
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                if (pin.equals(passcode)) {
                    Toast.makeText(activity, getString(R.string.turn_passcode_off), Toast.LENGTH_SHORT).show();
                    // Storing an empty string is what the check in onViewCreated reads as "no
                    // passcode", so the next visit opens the set flow.
                    PasscodeUtils.setPasscode("");
                    activity.onBackPressed();
                } else {
                    tvNotify.setText(getString(R.string.incorrect_passcode));
                    pinLockView.resetPinLockView();
                }
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
            }
        });
    }
    // endregion

    // region override methods
    @Override
    public void onDestroy() {
        super.onDestroy();
        // This shows the camera button again, which SettingsFragment hid before opening this
        // screen; activity is assigned in BaseFragment.onCreateView.
        activity.showFabCamera();
    }
    // endregion
}
