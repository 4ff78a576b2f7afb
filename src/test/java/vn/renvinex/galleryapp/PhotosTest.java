/*
 * Runs MainActivity's Photos tab on photos written with chosen modification times. It checks the
 * day, month and year grids, selection with share, add to album and delete, the draggable camera
 * button, and the broadcasts other screens send. startPhotos starts the app, waits for the day
 * grid's adapter and clears the intents started so far, so later checks see only what the test
 * triggers. shown and tap walk the grid's visible children by position and tell headers from
 * photos by item id.
 */
package vn.renvinex.galleryapp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.renvinex.galleryapp.activity.MainActivity;
import vn.renvinex.galleryapp.ealbum.AddToAlbumFragment;
import vn.renvinex.galleryapp.ephoto.EPhotoFragment;
import vn.renvinex.galleryapp.eview.gridstickyheader.StickyGridHeadersGridView;
import vn.renvinex.galleryapp.model.EPhoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Photos tab: day, month and year grids, selection, and the camera button. */
public class PhotosTest extends GalleryTest {

    static File photoAt(String folder, String name, int color, String when) throws Exception {
        File file = photo(folder, name, color, 0);
        // The date is parsed in the default time zone and replaces the current time photo() set.
        file.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(when).getTime());
        return file;
    }

    /** Four photos on three days, two months and two years. */
    static File[] fourPhotos() throws Exception {
        // Titles in the grid are these names without the extension, such as "new".
        return new File[]{
                photoAt("Camera", "new.jpg", Color.RED, "2023-05-20 12:00"),
                photoAt("Camera", "mid.jpg", Color.GREEN, "2023-05-02 12:00"),
                photoAt("Camera", "early.jpg", Color.BLUE, "2023-05-02 10:00"),
                photoAt("Trips", "old.jpg", Color.YELLOW, "2022-08-10 12:00")};
    }

    /** Starts the app and waits for the Photos tab's grids; returns the tab's view. */
    static View startPhotos() throws Exception {
        Activity activity = startApp();
        assertTrue(activity instanceof MainActivity);
        View view = fragment((MainActivity) activity, EPhotoFragment.class).getView();
        waitUntil(() -> ((StickyGridHeadersGridView) view.findViewById(R.id.grid_day)).getAdapter() != null);
        // The two loops below discard every intent started so far, both for result and plain.
        idle(500);
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ;
        while (shadowOf(App.getApp()).getNextStartedActivity() != null) ;
        return view;
    }

    static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        // Returns the first fragment of that type the manager holds, or null if there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** What the grid shows, top to bottom: header texts and photo titles. */
    static List<String> shown(StickyGridHeadersGridView grid) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Child i is at adapter position first visible position + i, so only cells on screen
            // are read.
            int position = grid.getFirstVisiblePosition() + i;
            long id = grid.getItemIdAtPosition(position);
            // Id -1 marks a header cell, whose text comes from getHeaderAt; ids of 0 or more are
            // photos, and any other negative id is skipped.
            if (id == -1) shown.add(((TextView) grid.getHeaderAt(i)).getText().toString());
            if (id >= 0) shown.add(((EPhoto) grid.getItemAtPosition(position)).getTitle());
        }
        return shown;
    }

    /** Taps the cell showing the photo with this title. */
    static void tap(StickyGridHeadersGridView grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            int position = grid.getFirstVisiblePosition() + i;
            long id = grid.getItemIdAtPosition(position);
            if (id >= 0 && ((EPhoto) grid.getItemAtPosition(position)).getTitle().equals(title)) {
                // Passes the child, the position and the id, as a real tap on the cell would.
                grid.performItemClick(grid.getChildAt(i), position, id);
                idle(500);
                return;
            }
        }
        // Only cells on screen are searched, so a photo scrolled out of view also ends up here.
        throw new AssertionError(title + " is not shown");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The file a MediaStore URI stands for. */
    static String pathOf(Uri uri) {
        try (Cursor c = App.getApp().getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            // Returns the _data column of the URI's row, or null when the row is missing.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static Intent sharedIntent() {
        Intent chooser = shadowOf(App.getApp()).getNextStartedActivity();
        // Sharing must go through a chooser; the real send intent is the one wrapped under
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static void touch(View view, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // y is fixed at 10, and each event gets its own down time.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10, 0));
    }

    @Test
    public void gridsByDayMonthAndYear_zoomInByTapAndOutByLeftButton() throws Exception {
        fourPhotos();
        View tab = startPhotos();
        StickyGridHeadersGridView days = tab.findViewById(R.id.grid_day);
        StickyGridHeadersGridView months = tab.findViewById(R.id.grid_month);
        StickyGridHeadersGridView years = tab.findViewById(R.id.grid_year);
        ViewFlipper flipper = tab.findViewById(R.id.view_flipper);

        // The day grid is shown first, with photos newest first under one header per day.
        assertEquals(days, flipper.getCurrentView());
        assertEquals(Arrays.asList("May 20, 2023", "new", "May 02, 2023", "mid", "early",
                "Aug 10, 2022", "old"), shown(days));

        // The left button zooms out, first to months and then to years.
        tab.findViewById(R.id.tvLeft).performClick();
        idle(500);
        assertEquals(months, flipper.getCurrentView());
        assertEquals("Months", text(tab, R.id.tvTitle));
        assertEquals(Arrays.asList("May 2023", "new", "mid", "early", "Aug 2022", "old"), shown(months));

        tab.findViewById(R.id.tvLeft).performClick();
        idle(500);
        assertEquals(years, flipper.getCurrentView());
        assertEquals("Years", text(tab, R.id.tvTitle));
        // At year level there is nothing further out, so the left button hides.
        assertEquals(View.GONE, tab.findViewById(R.id.tvLeft).getVisibility());
        assertEquals(Arrays.asList("2023", "new", "mid", "early", "2022", "old"), shown(years));

        // Tapping a photo zooms in one level, and the left button then names the level just left.
        tap(years, "old");
        assertEquals(months, flipper.getCurrentView());
        assertEquals("Years", text(tab, R.id.tvLeft));

        tap(months, "old");
        assertEquals(days, flipper.getCurrentView());
        assertEquals("Photos", text(tab, R.id.tvTitle));
        assertEquals("Months", text(tab, R.id.tvLeft));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tvRight).getVisibility());
        // After zooming back in to days, the tapped photo is among the cells on screen.
        assertTrue(shown(days).contains("old"));
    }

    @Test
    public void selectedPhotosAreSharedAndOpenAddToAlbum() throws Exception {
        File[] files = fourPhotos();
        View tab = startPhotos();
        MainActivity activity = (MainActivity) tab.getContext();
        StickyGridHeadersGridView days = tab.findViewById(R.id.grid_day);

        tab.findViewById(R.id.tvRight).performClick();
        assertEquals("Select Items", text(tab, R.id.tvTitle));
        tap(days, "new");
        tap(days, "mid");
        tap(days, "old");
        // Tapping mid a second time deselects it, leaving new and old.
        tap(days, "mid");
        assertEquals("2 items selected", text(tab, R.id.tvTitle));
        assertTrue(activity.imgShare.isEnabled());

        activity.imgShare.performClick();
        Intent send = sharedIntent();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/jpeg", send.getType());
        List<String> paths = new ArrayList<>();
        for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) paths.add(pathOf(uri));
        // The shared paths follow grid order, new then old, and do not include the deselected mid.
        assertEquals(Arrays.asList(files[0].getPath(), files[3].getPath()), paths);

        activity.imgAddToAlbum.performClick();
        idle(500);
        View add = fragment(activity, AddToAlbumFragment.class).getView();
        assertEquals("2 items selected", text(add, R.id.tvSelectedQuantity));
    }

    @Test
    public void selectedPhotosMoveToTheRecycleBin() throws Exception {
        File[] files = fourPhotos();
        View tab = startPhotos();
        MainActivity activity = (MainActivity) tab.getContext();
        StickyGridHeadersGridView days = tab.findViewById(R.id.grid_day);

        tab.findViewById(R.id.tvRight).performClick();
        tap(days, "new");
        tap(days, "early");
        tap(days, "old");
        // old's file is removed before the delete is confirmed. The prompt still counts 3, and the
        // other two files are expected to move anyway.
        assertTrue(files[3].delete()); // gone from storage meanwhile: skipped, the others still move
        activity.imgDelete.performClick();
        idle(500);
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.btnTop);
        assertEquals("Delete 3 items", ((TextView) sheet).getText().toString());
        sheet.performClick();
        // Only mid should remain in the list.
        waitUntil(() -> activity.getMediaInPhotoFragment().size() == 1);

        assertFalse(files[0].exists());
        assertFalse(files[2].exists());
        assertEquals(Arrays.asList("May 02, 2023", "mid"), shown(days));
        // After deleting, selection mode ends and the bottom bar hides.
        assertEquals("Select", text(tab, R.id.tvRight));
        assertEquals(View.GONE, activity.actionBottom.getVisibility());
        // The recycle bin holds early then new, and old is not there.
        assertEquals(Arrays.asList(files[2].getPath(), files[0].getPath()), ViewerTest.recycled());
    }

    @Test
    public void theCameraButtonMovesByDragAndOnTapOpensTheCamera_mediaTakenGoesToTheTop() throws Exception {
        fourPhotos();
        View tab = startPhotos();
        MainActivity activity = (MainActivity) tab.getContext();
        View fab = activity.findViewById(R.id.fabCamera);
        fab.performClick(); // no camera app: nothing starts
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Registers a capture activity with an IMAGE_CAPTURE filter in the DEFAULT category, so
        // the button now finds a camera.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
        float x = fab.getX();
        touch(fab, MotionEvent.ACTION_DOWN, 10);
        touch(fab, MotionEvent.ACTION_MOVE, -90);
        touch(fab, MotionEvent.ACTION_UP, -90);
        // The finger moved from x 10 to x -90, so the button is expected 100 px further left,
        // within 1 px; a drag starts nothing.
        assertEquals(x - 100, fab.getX(), 1);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        touch(fab, MotionEvent.ACTION_DOWN, 10);
        // A press and release without movement counts as a tap and starts the camera for a result.
        touch(fab, MotionEvent.ACTION_UP, 10);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(camera, started.getComponent());

        // The new photo is written before the result arrives, so the reload triggered by RESULT_OK
        // finds it.
        photo("Camera", "taken.jpg", Color.MAGENTA, 0);
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        idle(500);
        StickyGridHeadersGridView days = tab.findViewById(R.id.grid_day);
        // The new photo comes first, right after the day header at index 0.
        assertEquals("taken", shown(days).get(1));
        assertEquals(5, activity.getMediaInPhotoFragment().size());
    }

    @Test
    public void broadcastsFromOtherScreensChangeTheGridsListOnTheUiThread() throws Exception {
        fourPhotos();
        MainActivity activity = (MainActivity) startPhotos().getContext();
        List<EPhoto> media = activity.getMediaInPhotoFragment();
        String id = media.get(0).get_id();
        // recover with a count of 1 adds one item, photo.edited adds one, and delete.photo removes
        // one, hence sizes 5, 6 and 5.
        Intent[] intents = {new Intent("recover").putExtra("recover_count", 1),
                new Intent("photo.edited").putExtra("id", id), new Intent("delete.photo").putExtra("id_one", id)};
        int[] sizes = {5, 6, 5};
        for (int i = 0; i < intents.length; i++) {
            int before = media.size(), after = sizes[i];
            LocalBroadcastManager.getInstance(activity).sendBroadcastSync(intents[i]);
            Thread.sleep(500); // the UI thread is busy: the list the grids read must not change meanwhile
            // The assertion message names the action whose change came early.
            assertEquals(intents[i].getAction(), before, media.size());
            // Running the looper lets the change land.
            waitUntil(() -> media.size() == after);
        }
    }

    @Test
    public void aRecreatedViewTakesEachBroadcastOnce() throws Exception {
        fourPhotos();
        MainActivity activity = (MainActivity) startPhotos().getContext();
        EPhotoFragment photos = fragment(activity, EPhotoFragment.class);
        FragmentManager fm = activity.getSupportFragmentManager();
        // Detaching and attaching again recreates the fragment's view.
        fm.beginTransaction().detach(photos).commitNow();
        fm.beginTransaction().attach(photos).commitNow();
        waitUntil(() -> ((StickyGridHeadersGridView) photos.getView().findViewById(R.id.grid_day)).getAdapter() != null);

        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("recover").putExtra("recover_count", 1));
        waitUntil(() -> photos.getMedia().size() > 4);
        // Exactly 5, so one recover broadcast adds one item even after the view was recreated.
        assertEquals(5, photos.getMedia().size());
    }
}
