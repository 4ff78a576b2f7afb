/*
 * Robolectric tests of the start flow from SplashActivity: mirroring the media into the photos
 * table, the passcode dialog, the storage permission request, back on the splash, the exit sheet
 * and recreation. tapPin drives the unlock keypad by button text. mainScreen runs the normal start
 * and then builds a MainActivity under its own controller, so a test can recreate it as a rotation
 * does. Most tests idle several seconds after an action to let the splash's delayed steps run.
 */
package vn.renvinex.galleryapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import vn.renvinex.galleryapp.activity.MainActivity;
import vn.renvinex.galleryapp.activity.SplashActivity;
import vn.renvinex.galleryapp.activity.UnlockDialog;
import vn.renvinex.galleryapp.util.PasscodeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the start from SplashActivity, its passcode guard and its storage permission. */
public class StartTest extends GalleryTest {

    /** Taps the keypad buttons under root, one a digit, as the user would. */
    static void tapPin(View root, String pin) {
        // findViewsWithText matches views whose text contains the digit. The first Button found is
        // clicked, so each digit needs its own button; a digit with no button is skipped.
        for (char digit : pin.toCharArray()) {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, String.valueOf(digit), View.FIND_VIEWS_WITH_TEXT);
            for (View v : found) {
                if (v instanceof Button) {
                    v.performClick();
                    break;
                }
            }
        }
        // One idle after the whole PIN lets the dialog handle the last tap.
        idle(100);
    }

    /** The main screen after the start, under a controller that can recreate it as a rotation does. */
    private static ActivityController<MainActivity> mainScreen() {
        // The start is run first so the splash flow completes. The controller below then holds a
        // MainActivity it can recreate.
        startApp();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1000);
        return main;
    }

    @Test
    public void startMirrorsMediaIntoDbAndOpensMainWithTabsBannerAndCamera() throws Exception {
        photo("Camera", "a.jpg", Color.RED, 3);
        photo("Trips", "b.jpg", Color.BLUE, 1);
        // An empty clip.mp4 next to c.jpg in Trips is enough for it to be mirrored as a video row.
        File video = new File(photo("Trips", "c.jpg", Color.GREEN, 2).getParentFile(), "clip.mp4");
        new FileOutputStream(video).close();

        Activity front = startApp();

        assertTrue(front instanceof MainActivity);
        try (SQLiteDatabase db = db();
             Cursor c = db.rawQuery("SELECT title, media_type FROM photos ORDER BY title", null)) {
            StringBuilder rows = new StringBuilder();
            while (c.moveToNext()) rows.append(c.getString(0)).append(':').append(c.getInt(1)).append(' ');
            // Titles drop the extension. media_type 1 is MediaStore's image type and 3 is its
            // video type, so the three jpgs and the clip give four rows.
            assertEquals("a:1 b:1 c:1 clip:3 ", rows.toString());
        }
        TabLayout tabs = front.findViewById(R.id.tabMain);
        assertEquals(3, tabs.getTabCount());
        String[] labels = {"Photos", "Albums", "Settings"};
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tvTab)).getText().toString());
        }
        assertEquals(4, ((MainActivity) front).getMediaInPhotoFragment().size());
        RelativeLayout banner = front.findViewById(R.id.banner);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0).isShown());
        assertTrue(front.findViewById(R.id.fabCamera).isShown());
    }

    @Test
    public void storedPasscodeGuardsStartWrongPinIsRefusedRightPinGoesOn() {
        // Storing a passcode before the start makes the splash show the unlock dialog.
        PasscodeUtils.setPasscode("2580");

        Activity splash = startApp();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof SplashActivity);
        assertTrue(dialog instanceof UnlockDialog && dialog.isShowing());
        tapPin(dialog.getWindow().getDecorView(), "1234");
        assertEquals("Incorrect passcode", ((TextView) dialog.findViewById(R.id.tvNotify)).getText().toString());
        assertTrue(dialog.isShowing());
        // A wrong PIN keeps the dialog up and starts no activity.
        assertNull(shadowOf(splash).getNextStartedActivity());

        tapPin(dialog.getWindow().getDecorView(), "2580");
        idle(6000);
        assertFalse(dialog.isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unlockCancelClosesTheApp() {
        PasscodeUtils.setPasscode("2580");
        Activity splash = startApp();

        // tvRight is the dialog's cancel button; the splash must finish without moving on.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRight).performClick();
        idle(6000);

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void backOnTheSplashBeforeItMovesOnOpensNoMainScreen() {
        // Built directly instead of through startApp, so back can be pressed before the splash
        // moves on.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idle(500);
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        idle(6000);

        // Even after 6 s, a splash left with back starts no main screen.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void storageDeniedShowsToastAndFinishes() {
        shadowOf(App.getApp()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = startApp();
        assertFalse(splash.isFinishing());
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // The write permission is requested first.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);

        // The test answers the request by hand, reusing its request code, with a denial.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_DENIED});
        idle(6000);

        assertTrue(splash.isFinishing());
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Job 13: back at a tab's root opens the exit sheet with its banner; Cancel stays, Exit finishes. */
    @Test
    public void backAtTabRootAsksToExitCancelStaysExitFinishes() {
        Activity main = startApp();

        main.onBackPressed();
        idle(500);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        ViewGroup exitBanner = sheet.findViewById(R.id.bannerContainer);
        assertEquals("Ad: YOUR_BANNER_LEAVE_APP_AD_UNIT_ID", ((TextView) exitBanner.getChildAt(0)).getText().toString());
        // btnBottom is Cancel: the sheet closes and the app stays.
        sheet.findViewById(R.id.btnBottom).performClick();
        idle(500);
        assertFalse(sheet.isShowing());
        assertFalse(main.isFinishing());

        ((TabLayout) main.findViewById(R.id.tabMain)).getTabAt(1).view.performClick();
        idle(500);
        main.onBackPressed();
        idle(500);
        sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Opening the sheet again from the Albums tab still holds exactly one banner view.
        assertEquals(1, ((ViewGroup) sheet.findViewById(R.id.bannerContainer)).getChildCount());
        sheet.findViewById(R.id.btnTop).performClick();
        idle(500);
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitSheetShownAtARotationComesBackAndStillExits() {
        ActivityController<MainActivity> main = mainScreen();
        main.get().onBackPressed();
        idle(500);
        // The sheet is open when the activity is recreated; the latest dialog must show again and
        // Exit must still finish the new activity.
        main.recreate();
        idle(500);

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.btnTop).performClick();
        idle(500);
        assertTrue(main.get().isFinishing());
    }

    /** Job 5: the main screen recreated while the camera app is open puts only what was taken on top. */
    @Test
    public void cameraReturnAfterARecreationAddsOnlyTheNewPhoto() throws Exception {
        photo("Camera", "a.jpg", Color.RED, 1);
        photo("Camera", "b.jpg", Color.BLUE, 2);
        ActivityController<MainActivity> main = mainScreen();
        // A camera activity is registered for ACTION_IMAGE_CAPTURE with the default category, so
        // the camera button's intent resolves.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(main.get().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.get().getPackageManager()).addIntentFilterForActivity(camera, filter);
        main.get().findViewById(R.id.fabCamera).performClick();
        // The request is captured before the recreation, so the result can be sent back under its
        // request code.
        ShadowActivity.IntentForResult cameraOpened = shadowOf(main.get()).getNextStartedActivityForResult();
        main.recreate();
        idle(500);

        // taken.jpg appears only after the recreation, as a camera would save it. The result is
        // delivered with null data, and the list must grow from 2 to 3 with taken first.
        photo("Camera", "taken.jpg", Color.MAGENTA, 0);
        shadowOf(main.get()).callOnActivityResult(cameraOpened.requestCode, Activity.RESULT_OK, null);
        idle(500);
        assertEquals(3, main.get().getMediaInPhotoFragment().size());
        assertEquals("taken", main.get().getMediaInPhotoFragment().get(0).getTitle());
    }
}
