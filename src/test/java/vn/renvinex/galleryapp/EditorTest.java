/*
 * Drives the photo editor under Robolectric on a one-colour 64x48 JPEG written by photo(), and
 * checks what it saves. Each test opens the editor with an intent that carries the file path under
 * "data" and waits until the loading spinner hides. It then taps tabs, buttons and seek bars
 * through the helpers and reads back the one file Done writes to the eGallery folder on external
 * storage. Colour checks compare the green channel at the picture's centre with the orange source,
 * within 6 to allow for JPEG loss. Other tests cover the back button's discard prompt, reset,
 * filters, a failed write and unreadable or missing input.
 */
package vn.renvinex.galleryapp;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zomato.photofilters.FilterPack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import vn.renvinex.galleryapp.activity.EditPhotoActivity;
import vn.renvinex.galleryapp.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the editor, opened on a 64x48 photo. */
public class EditorTest extends GalleryTest {
    /**
     * Its green channel is 100, so the brightness tests can state the expected result as
     * Color.green(ORANGE) plus the slider's offset from 100.
     */
    private static final int ORANGE = Color.rgb(200, 100, 50);
    /**
     * The editor under test, replaced by each open call. The helpers view, tap, tab, press and
     * drag look views up in it, so an editor must be opened first.
     */
    private EditPhotoActivity editor;

    /**
     * Builds and resumes the editor, then runs the looper until prbLoading is GONE, which is taken
     * as the sign that the photo has loaded. waitUntil fails the test if the spinner never hides.
     */
    private void open(Intent intent) throws InterruptedException {
        editor = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
        waitUntil(() -> view(R.id.prbLoading).getVisibility() == View.GONE);
    }

    /** Starts the app, then the editor with the intent the viewer's edit button sends. */
    private void open(String path) throws InterruptedException {
        startApp();
        open(new Intent(App.getApp(), EditPhotoActivity.class).putExtra("data", path));
    }

    /**
     * The generic return lets callers assign to the view type they need without a cast; a wrong
     * type only fails at the caller's assignment.
     */
    private <T extends View> T view(int id) {
        return editor.findViewById(id);
    }

    /**
     * After the click, 300 ms of main-looper time let posted work and animations finish before the
     * next step.
     */
    private void tap(int id) {
        view(id).performClick();
        idle(300);
    }

    /**
     * Clicks the tab's own view, so the TabLayout's listeners fire as they do on a real tap. In
     * these tests tab 0 holds the crop panel, 1 the filter list, 2 brightness and 3 contrast.
     */
    private void tab(int position) {
        ((TabLayout) view(R.id.tabEditSelection)).getTabAt(position).view.performClick();
        idle(300);
    }

    /** Presses the seek bar's thumb at its middle and moves it to the fraction `to` of its width. */
    private SeekBar press(int id, float to) {
        SeekBar bar = view(id);
        // Both events use the same down time, so the bar treats them as one gesture; the move
        // comes 50 ms later.
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // The press lands on the middle of the track, and the move then sets the position from x,
        // so `to` = .8 ends at four fifths of the width.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * to, y, 0));
        // No ACTION_UP is sent, so the finger stays down; secondDragPreviewsWhatItApplies reads
        // the preview in this state.
        return bar;
    }

    /** Drags the seek bar's thumb from its middle to the fraction `to` of its width. */
    private void drag(int id, float to) {
        SeekBar bar = press(id, to);
        long t = SystemClock.uptimeMillis();
        // Lifts the finger at the same x the move reached, which ends the gesture, and then idles
        // so the work triggered by the release can run.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() * to, bar.getHeight() / 2f, 0));
        idle(300);
    }

    private static void tapInLatestDialog(int id) {
        // If no dialog has been shown yet, getLatestDialog returns null and the test fails here.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle(300);
    }

    /** Taps Done and returns the one file written to eGallery. */
    private File save() {
        tap(R.id.tvRight);
        // listFiles gives null when the folder does not exist, so a save that never happened fails
        // on the length check.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "eGallery").listFiles();
        // Exactly one file is expected: a second or a missing output fails the test.
        assertEquals(1, saved.length);
        return saved[0];
    }

    private static Bitmap decode(File file) throws Exception {
        // Reads the bytes actually on disk; decodeByteArray returns null for data it cannot
        // decode, and the caller's first use of the bitmap then fails.
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static int greenInMiddle(Bitmap bitmap) {
        // For the 64x48 source this samples (32, 24). Because the picture is one colour, the
        // centre pixel stands for the whole image.
        return Color.green(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    @Test
    public void editFromViewerSavesNewPhotoToEGalleryAndPhotos() throws Exception {
        // The photo is dated one day back.
        photo("Camera", "a.jpg", ORANGE, 1);
        MainActivity main = (MainActivity) startApp();
        GridView grid = main.findViewById(R.id.grid_day);
        int cell = 0;
        while (!grid.getAdapter().isEnabled(cell)) cell++; // skip the date header's cells
        // Opening the first real photo cell brings up the viewer, whose edit button starts the
        // editor.
        grid.performItemClick(grid.getChildAt(cell), cell, grid.getItemIdAtPosition(cell));
        idle(1000);
        main.findViewById(R.id.imgEdit).performClick();
        idle(500);
        // Reuses the exact intent the viewer started, so the test also checks that the viewer
        // passes the path the editor expects.
        open(shadowOf(App.getApp()).getNextStartedActivity());

        tab(0);
        tap(R.id.imgRotate);
        tap(R.id.tvRight); // Apply: the crop window, a quarter turn
        tab(2);
        drag(R.id.sbBrightness, .8f);
        File file = save();

        Bitmap saved = decode(file);
        // A quarter turn makes the 64x48 picture 48 wide and 64 high, and applying the crop window
        // cuts it further, so both sides must end up below those sizes.
        assertTrue("turned and cut: " + saved.getWidth() + "x" + saved.getHeight(),
                saved.getWidth() < 48 && saved.getHeight() > saved.getWidth() && saved.getHeight() < 64);
        // Dragging brightness to .8 should raise green from 100 to more than 120.
        assertTrue("brighter", greenInMiddle(saved) > Color.green(ORANGE) + 20);
        // This gives the save time to finish and the editor time to close itself.
        idle(1500);
        assertTrue(editor.isFinishing());
        // Photos learns of it through "photo.edited" and reads its row from gallery.db.
        waitUntil(() -> main.getMediaInPhotoFragment().size() == 2);
        // The saved file is expected first in the Photos list, ahead of the original.
        assertEquals(file.getAbsolutePath(), main.getMediaInPhotoFragment().get(0).getData());
    }

    @Test
    public void backLeavesAtOnceWithoutChangesElseAsksToDiscard() throws Exception {
        String path = photo("Camera", "a.jpg", ORANGE, 1).getPath();
        open(path);
        // With nothing changed, back closes the editor straight away and shows no prompt.
        tap(R.id.imgLeft);
        assertTrue(editor.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        // A fresh editor on the same file; this time a change is made before pressing back.
        open(new Intent(App.getApp(), EditPhotoActivity.class).putExtra("data", path));
        tab(2);
        drag(R.id.sbBrightness, .8f);
        tap(R.id.imgLeft); // first closes the open panel
        assertEquals(View.GONE, view(R.id.adjustOptions).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        tap(R.id.imgLeft);
        // Once the panel is closed and a change is pending, back shows the discard prompt.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        tapInLatestDialog(R.id.btnBottom); // keep editing
        assertFalse(prompt.isShowing());
        assertFalse(editor.isFinishing());
        tap(R.id.imgLeft);
        // The prompt's top button carries the discard text, and tapping it closes the editor.
        assertEquals(editor.getString(R.string.discard_changes_n_exit),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btnTop)).getText().toString());
        tapInLatestDialog(R.id.btnTop);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void resetOnlyAfterAChangeAndItRestoresTheOriginal() throws Exception {
        open(photo("Camera", "a.jpg", ORANGE, 1).getPath());
        tab(0);
        // Reset with nothing changed shows no dialog.
        tap(R.id.tvReset);
        assertNull(ShadowDialog.getLatestDialog());
        tap(R.id.tvRight); // crop
        tab(2);
        drag(R.id.sbBrightness, .8f);
        tab(0);
        tap(R.id.tvReset);
        tapInLatestDialog(R.id.btnTop); // Reset changes
        tab(0); // close the crop panel
        Bitmap saved = decode(save());
        // After reset the saved picture has the full 64x48 size and the original colour, so both
        // the crop and the brightness change were undone.
        assertEquals(64, saved.getWidth());
        assertEquals(48, saved.getHeight());
        assertEquals(Color.green(ORANGE), greenInMiddle(saved), 6);
    }

    @Test
    public void filterListStartsWithNoneAndAFilterKeepsTheCropButDropsTheSliders() throws Exception {
        open(photo("Camera", "a.jpg", ORANGE, 1).getPath());
        tab(0);
        tap(R.id.tvRight); // crop
        tab(2);
        drag(R.id.sbBrightness, .8f);
        tab(1);
        RecyclerView filters = view(R.id.rvFilter);
        waitUntil(() -> filters.getChildCount() > 0);
        // The list has one more entry than the filter pack: the leading None.
        assertEquals(FilterPack.getFilterPack(editor).size() + 1, filters.getAdapter().getItemCount());
        assertEquals("None", ((TextView) filters.getChildAt(0).findViewById(R.id.tvFilterName)).getText());
        filters.getChildAt(0).performClick();
        idle(300);
        // Picking None puts brightness back to 100, which the brightness tests treat as no change.
        assertEquals(100, ((SeekBar) view(R.id.sbBrightness)).getProgress());
        Bitmap saved = decode(save());
        // The crop survives the filter change, while the colour returns to the original's.
        assertTrue(saved.getWidth() < 64 && saved.getHeight() < 48);
        assertEquals(Color.green(ORANGE), greenInMiddle(saved), 6);
    }

    @Test
    public void aFilterIsAppliedOnce() throws Exception {
        open(photo("Camera", "a.jpg", ORANGE, 1).getPath());
        tab(1);
        RecyclerView filters = view(R.id.rvFilter);
        waitUntil(() -> filters.getChildCount() > 1);
        filters.getChildAt(1).performClick(); // the pack's first filter, after "None"
        idle(300);
        // Runs the pack's first filter once on a small orange bitmap to get the expected colour.
        // If the editor applied the filter twice, the saved green would differ by more than 6.
        Bitmap once = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        once.eraseColor(ORANGE);
        FilterPack.getFilterPack(editor).get(0).processFilter(once);
        assertEquals(greenInMiddle(once), greenInMiddle(decode(save())), 6);
    }

    @Test
    public void secondDragPreviewsWhatItApplies() throws Exception {
        open(photo("Camera", "a.jpg", ORANGE, 1).getPath());
        tab(2);
        drag(R.id.sbBrightness, .8f);
        SeekBar bar = press(R.id.sbBrightness, .6f);
        // Reads the bitmap the preview shows while the finger is still down.
        Bitmap shown = ((BitmapDrawable) ((ImageView) view(R.id.imgPreview)).getDrawable()).getBitmap();
        // The expected value is the original green plus the current offset from 100. For example,
        // progress 120 gives green 120, so the first drag's change is not added on top.
        assertEquals(Color.green(ORANGE) + bar.getProgress() - 100, greenInMiddle(shown), 6);
    }

    @Test
    public void cropKeepsTheAdjustmentsAndASliderLaterAddsNoMore() throws Exception {
        open(photo("Camera", "a.jpg", ORANGE, 1).getPath());
        tab(2);
        drag(R.id.sbBrightness, .8f);
        // The same expected value: the original green shifted by the slider's offset from 100.
        int brightened = Color.green(ORANGE) + ((SeekBar) view(R.id.sbBrightness)).getProgress() - 100;
        tab(0);
        tap(R.id.tvRight); // crop
        tab(3);
        drag(R.id.sbContrast, 0f); // contrast stays 1
        // The saved picture carries the brightness change once: the crop kept it, and the contrast
        // drag added nothing.
        assertEquals(brightened, greenInMiddle(decode(save())), 6);
    }

    @Test
    public void failedWriteShowsNoSuccess() throws Exception {
        open(photo("Camera", "a.jpg", ORANGE, 1).getPath());
        // a file where the eGallery folder goes: the picture cannot be written
        assertTrue(new File(Environment.getExternalStorageDirectory(), "eGallery").createNewFile());
        // Done tries to write into a path that is a file.
        tap(R.id.tvRight);
        idle(1500);
        // A failed write shows no dialog, leaves the editor open and reports the
        // something_went_wrong toast.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableFileIsReported() throws Exception {
        // A file next to a real photo that holds text rather than a picture.
        File file = new File(photo("Camera", "a.jpg", ORANGE, 1).getParentFile(), "b.jpg");
        Files.write(file.toPath(), "no picture".getBytes());
        // Built directly rather than through open, which would wait for the spinner to hide; this
        // test waits for a toast instead.
        editor = Robolectric.buildActivity(EditPhotoActivity.class, new Intent(App.getApp(),
                EditPhotoActivity.class).putExtra("data", file.getPath())).setup().get();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(editor.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingFileIsReported() throws Exception {
        // A path with no file behind it gets the same toast.
        editor = Robolectric.buildActivity(EditPhotoActivity.class, new Intent(App.getApp(),
                EditPhotoActivity.class).putExtra("data", "/sdcard/DCIM/gone.jpg")).setup().get();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(editor.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }
}
