/*
 * Drives the passcode screen reached from the Settings tab, enters PINs with StartTest.tapPin, and
 * checks both the notice text and the value PasscodeUtils holds. Turning the passcode on asks for
 * the PIN twice and refuses a mismatch. Once stored, the passcode makes the next start show
 * UnlockDialog. Turning it off needs the stored PIN and then leaves an empty string.
 */
package vn.renvinex.galleryapp;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.renvinex.galleryapp.activity.UnlockDialog;
import vn.renvinex.galleryapp.fragment.PasscodeFragment;
import vn.renvinex.galleryapp.util.PasscodeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static vn.renvinex.galleryapp.StartTest.tapPin;

/** Job 11: Settings -> Passcode turns the passcode on and off; the stored one guards the start. */
public class PasscodeTest extends GalleryTest {

    /** Opens Settings -> Passcode and returns the passcode screen's view. */
    private static View openPasscode(Activity main) {
        TabLayout tabs = main.findViewById(R.id.tabMain);
        // Index 2 is the Settings tab.
        tabs.getTabAt(2).view.performClick();
        idle(500);
        main.findViewById(R.id.rowPasscode).performClick();
        idle(1000);
        // The screen is found as a fragment tagged with PasscodeFragment's class name.
        return ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag(PasscodeFragment.class.getName()).getView();
    }

    private static String notice(View screen) {
        return ((TextView) screen.findViewById(R.id.tvNotify)).getText().toString();
    }

    @Test
    public void turnOnAsksTwiceRefusesMismatchThenGuardsTheStart() {
        Activity main = startApp();
        View screen = openPasscode(main);
        assertEquals("Turn Passcode On", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());

        tapPin(screen, "1357");
        tapPin(screen, "1358");
        assertEquals("Passcodes do not match. Try again.", notice(screen));
        // After a mismatch nothing is stored; the empty string stands for no passcode.
        assertEquals("", PasscodeUtils.getPasscode());

        // A single further entry of 1357 is enough here to store it.
        tapPin(screen, "1357");
        idle(1000);
        assertEquals("1357", PasscodeUtils.getPasscode());
        assertEquals("Turn Passcode On", ShadowToast.getTextOfLatestToast());
        // After success the passcode fragment has been removed.
        assertNull(((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag(PasscodeFragment.class.getName()));

        // A new start with a stored passcode must show UnlockDialog.
        startApp();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UnlockDialog && dialog.isShowing());
    }

    @Test
    public void turnOffRefusesWrongPinThenClearsIt() {
        Activity main = startApp();
        // Set before the screen opens, so it opens in turn-off mode.
        PasscodeUtils.setPasscode("2468");
        View screen = openPasscode(main);
        assertEquals("Turn Passcode Off", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());

        tapPin(screen, "8642");
        // A wrong PIN leaves the stored passcode as it was.
        assertEquals("Incorrect passcode", notice(screen));
        assertEquals("2468", PasscodeUtils.getPasscode());

        tapPin(screen, "2468");
        idle(1000);
        // The correct PIN clears the passcode to an empty string, and the toast repeats the
        // screen's title.
        assertEquals("", PasscodeUtils.getPasscode());
        assertEquals("Turn Passcode Off", ShadowToast.getTextOfLatestToast());
    }
}
