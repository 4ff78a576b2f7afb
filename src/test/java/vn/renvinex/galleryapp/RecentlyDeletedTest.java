/*
 * Robolectric tests of the recycle bin, run through the real screens. Most tests follow one path:
 * photo() seeds pictures under DCIM/Trips, and startWithAllBinned opens the Albums tab and moves
 * every photo to the bin with MoveToRecycleBinTask. openBin then taps the album grid's last row.
 * Before the bin opens, binFile and deletedAgo read or rewrite the photos_deleted table directly,
 * so a test can age items before the bin screen loads them. StallingMediaStore and cancelMidway
 * share two static flags, which let a test freeze a task at its first media store write and press
 * Cancel there.
 */
package vn.renvinex.galleryapp;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.providers.media.MediaStoreProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import vn.renvinex.galleryapp.activity.MainActivity;
import vn.renvinex.galleryapp.asynctask.MoveToRecycleBinTask;
import vn.renvinex.galleryapp.ealbum.EAlbumDAO;
import vn.renvinex.galleryapp.recentlydeleted.RecentlyDeletedFragment;
import vn.renvinex.galleryapp.recentlydeleted.ShowPhotoDeletedFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static vn.renvinex.galleryapp.AlbumsTest.awaitTask;
import static vn.renvinex.galleryapp.AlbumsTest.binned;
import static vn.renvinex.galleryapp.AlbumsTest.count;
import static vn.renvinex.galleryapp.AlbumsTest.item;
import static vn.renvinex.galleryapp.AlbumsTest.tapInDialog;

/** Recently deleted: days left, the 30-day purge, recover and delete for good. */
public class RecentlyDeletedTest extends GalleryTest {
    /**
     * One day in milliseconds, 24 * 60 * 60 * 1000; tests add or subtract a minute (60000) or an
     * hour (3600000) to land on either side of a day boundary.
     */
    private static final long DAY = 86400000L;
    /**
     * Set by startWithAllBinned or by a test itself; bin() and screen() need it first.
     */
    private MainActivity a;

    private static File trips() {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Trips");
    }

    /**
     * The app's private bin folder; counting its files shows how many photos are binned on disk.
     */
    private File bin() {
        return new File(a.getApplicationInfo().dataDir, "deleted");
    }

    /** Starts the app on the Albums tab with every photo moved to the bin. */
    private void startWithAllBinned() throws Exception {
        // The tab must be selected and idled before the move, so the Albums screen exists when the
        // task ends.
        a = (MainActivity) startApp();
        a.viewPager.setCurrentItem(1);
        idle(4000);
        new MoveToRecycleBinTask(a, null).execute(new EAlbumDAO().getAllPhotos(a));
        // Blocks until the move task has finished, so every file is already in bin() when the test
        // goes on.
        awaitTask();
    }

    /**
     * Relies on the bin being the last row of the album grid; returns the bin fragment's view.
     */
    private View openBin() {
        RecyclerView albums = a.findViewById(R.id.albumFragment).findViewById(R.id.recyclerView);
        item(albums, albums.getAdapter().getItemCount() - 1).performClick();
        idle(1000);
        return screen(RecentlyDeletedFragment.class);
    }

    private View screen(Class<?> fragment) {
        return AlbumsTest.screen(a, fragment);
    }

    private static RecyclerView grid(View screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    /**
     * Starts at position 1 because position 0 of the bin grid is a header row. Sorting as strings
     * makes the result independent of grid order, e.g. "0 days" sorts before "1 day".
     */
    private static List<String> daysLeft(RecyclerView grid) {
        List<String> days = new ArrayList<>();
        for (int i = 1; i < grid.getAdapter().getItemCount(); i++) {
            days.add(((TextView) item(grid, i).findViewById(R.id.tvDuration)).getText().toString());
        }
        Collections.sort(days);
        return days;
    }

    /**
     * Matches on the original path's ending, so the folder does not matter; it expects the row to
     * exist, which a purge or recover removes, so call it before either.
     */
    private static File binFile(String name) {
        try (SQLiteDatabase d = db(); Cursor c = d.rawQuery("SELECT new_data FROM photos_deleted WHERE data LIKE ?",
                new String[]{"%/" + name})) {
            c.moveToFirst();
            return new File(c.getString(0));
        }
    }

    /** Sets when name was deleted, as if that much time had passed. */
    private static void deletedAgo(String name, long millis) {
        try (SQLiteDatabase d = db()) {
            d.execSQL("UPDATE photos_deleted SET time_deleted = ? WHERE data LIKE ?",
                    new Object[]{String.valueOf(System.currentTimeMillis() - millis), "%/" + name});
        }
    }

    /** The media store, holding the first insert or delete after cancelMidway starts a task until Cancel interrupts it. */
    public static class StallingMediaStore extends MediaStoreProvider {
        /**
         * Volatile because the test thread sets them while the task's worker thread reads them
         * inside insert and delete.
         */
        static volatile boolean armed, stalled;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            stall();
            return super.insert(uri, values);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            stall();
            return super.delete(uri, selection, selectionArgs);
        }

        /**
         * One-shot: clearing armed first means only the first insert or delete after arming waits.
         * After an interrupt or the 15 s sleep, the caller's real media store call still runs.
         */
        private static void stall() {
            if (!armed) return;
            armed = false;
            stalled = true;
            try {
                Thread.sleep(15000);
            } catch (InterruptedException e) {
                // Cancel interrupts the task's thread.
            }
        }
    }

    /** Starts a task, presses its Cancel while the first photo is in the media store, and waits for its end. */
    static void cancelMidway(AsyncTask<?, ?, ?> task, Runnable start) throws InterruptedException {
        // Both flags are reset before the start, so a stall left over from an earlier run cannot
        // satisfy the wait below.
        StallingMediaStore.armed = true;
        StallingMediaStore.stalled = false;
        start.run();
        // Cancel is pressed only once the task is known to be held inside its first write.
        waitUntil(() -> StallingMediaStore.stalled);
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void binShowsDaysLeftAndTheViewerRecoversOne() throws Exception {
        // The file's timestamp is read before binning; the viewer's date line is later compared to
        // it.
        long taken = photo("Trips", "b.jpg", Color.GREEN, 2).lastModified();
        photo("Trips", "c.jpg", Color.BLUE, 3);
        startWithAllBinned();
        View screen = openBin();
        RecyclerView grid = grid(screen);
        // Both items were deleted moments ago, so a little under 30 days remain and each shows 29.
        assertEquals(Arrays.asList("29 days", "29 days"), daysLeft(grid));

        item(grid, 1).performClick(); // b.jpg, the first row
        idle(1000);
        View viewer = screen(ShowPhotoDeletedFragment.class);
        String date = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(new Date(taken));
        assertEquals(date, ((TextView) viewer.findViewById(R.id.tvDate)).getText().toString());
        viewer.findViewById(R.id.tvRecover).performClick();
        idle(300);
        // btnTop confirms the recover dialog; awaitTask then waits for the recover task.
        tapInDialog(R.id.btnTop);
        awaitTask();

        assertEquals(1, count(trips()));
        assertEquals(1, count(bin()));
        assertEquals("c.jpg", binned());
        assertEquals(2, grid.getAdapter().getItemCount()); // header and c.jpg
    }

    @Test
    public void itemsOlderThan30DaysArePurgedAndTheRestCountDown() throws Exception {
        photo("Trips", "old.jpg", Color.RED, 1);
        photo("Trips", "edge.jpg", Color.GREEN, 2);
        photo("Trips", "late.jpg", Color.BLUE, 3);
        startWithAllBinned();
        // Read before openBin, because the purge removes the row along with the file.
        File old = binFile("old.jpg");
        deletedAgo("old.jpg", 30 * DAY + 60000);
        deletedAgo("edge.jpg", 30 * DAY - 60000);
        deletedAgo("late.jpg", 28 * DAY + 3600000);
        View screen = openBin();

        assertEquals(Arrays.asList("0 days", "1 day"), daysLeft(grid(screen)));
        assertFalse(old.exists());
        assertEquals(2, count(bin()));
        assertEquals("edge.jpg,late.jpg", binned());
    }

    @Test
    public void aBinWhoseItemsAreAllPurgedShowsItsEmptyMessage() throws Exception {
        photo("Trips", "b.jpg", Color.GREEN, 2);
        startWithAllBinned();
        deletedAgo("b.jpg", 30 * DAY + 60000);
        View screen = openBin();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tvRight).getVisibility());
    }

    @Test
    public void selectedItemsAreDeletedForGoodAndTheRestRecovered() throws Exception {
        photo("Trips", "b.jpg", Color.GREEN, 2);
        photo("Trips", "c.jpg", Color.BLUE, 3);
        photo("Trips", "d.jpg", Color.YELLOW, 4);
        startWithAllBinned();
        File c = binFile("c.jpg");
        View screen = openBin();
        screen.findViewById(R.id.tvRight).performClick(); // Select
        // Position 2 is the second item after the header, which the test expects to be c.jpg.
        item(grid(screen), 2).performClick(); // c.jpg
        assertEquals("1 item selected", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Delete", a.tvDelete.getText().toString());
        a.tvDelete.performClick();
        idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTop).performClick();
        // Polls for up to 100 × 20 ms = 2 s until the background delete removes c.jpg's bin file,
        // then gives it 300 ms more.
        for (int i = 0; i < 100 && c.exists(); i++) Thread.sleep(20);
        Thread.sleep(300);
        // Until the main thread runs, the grid's list still holds c.jpg, as the grid was last told.
        assertEquals(4, grid(screen).getAdapter().getItemCount());
        // Waits for the main thread to finish the delete, shown by the bin action bar being
        // hidden.
        waitUntil(() -> a.actionRecycleBin.getVisibility() == View.GONE);

        assertFalse(c.exists());
        assertEquals("b.jpg,d.jpg", binned());
        // Header plus b.jpg and d.jpg.
        assertEquals(3, grid(screen).getAdapter().getItemCount());
        assertEquals(0, count(trips()));

        screen.findViewById(R.id.tvRight).performClick(); // Select, nothing picked
        // With nothing selected, the action reads "Recover All" and applies to every item left.
        assertEquals("Recover All", a.tvRecover.getText().toString());
        a.tvRecover.performClick();
        idle(300);
        tapInDialog(R.id.btnTop);
        awaitTask();

        assertEquals(2, count(trips()));
        assertEquals(0, count(bin()));
        assertEquals("", binned());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void deleteForGoodOneInTheViewerThenAll() throws Exception {
        photo("Trips", "b.jpg", Color.GREEN, 2);
        photo("Trips", "c.jpg", Color.BLUE, 3);
        photo("Trips", "d.jpg", Color.YELLOW, 4);
        startWithAllBinned();
        File c = binFile("c.jpg");
        View screen = openBin();
        item(grid(screen), 2).performClick(); // c.jpg
        idle(1000);
        View viewer = screen(ShowPhotoDeletedFragment.class);
        viewer.findViewById(R.id.tvDelete).performClick();
        idle(300);
        tapInDialog(R.id.btnTop);

        assertFalse(c.exists());
        assertEquals("b.jpg,d.jpg", binned());
        assertEquals(3, grid(screen).getAdapter().getItemCount());
        // imgLeft leaves the viewer, back to the bin grid, before Select is used.
        viewer.findViewById(R.id.imgLeft).performClick();
        idle(500);

        screen.findViewById(R.id.tvRight).performClick(); // Select, nothing picked
        assertEquals("Delete All", a.tvDelete.getText().toString());
        a.tvDelete.performClick();
        idle(300);
        tapInDialog(R.id.btnTop);
        // The empty message marks that "Delete All" has finished, so the checks below see its end
        // state.
        waitUntil(() -> screen.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);

        assertEquals(0, count(bin()));
        assertEquals("", binned());
        assertEquals(0, count(trips()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void deletingAfterASwipeTakesTheShownItemOffTheGrid() throws Exception {
        List<String> names = Arrays.asList("a.jpg", "b.jpg", "c.jpg");
        for (int i = 0; i < 3; i++) photo("Trips", names.get(i), Color.RED, 3 - i);
        startWithAllBinned();
        // Aging a by 1 day 1 h leaves 28 days 23 h, shown as 28. b is aged by 2 days and c by 3,
        // so they show 27 and 26.
        for (int i = 0; i < 3; i++) deletedAgo(names.get(i), (i + 1) * DAY + 3600000); // 28, 27, 26 days left
        View screen = openBin();
        item(grid(screen), 1).performClick();
        idle(1000);
        View viewer = screen(ShowPhotoDeletedFragment.class);
        ((ViewPager) viewer.findViewById(R.id.vpgPhoto)).setCurrentItem(1);
        idle(300);
        viewer.findViewById(R.id.tvDelete).performClick();
        idle(300);
        tapInDialog(R.id.btnTop);

        List<String> left = new ArrayList<>();
        // The expected labels are rebuilt from whichever two names remain, each as 28 minus its
        // index, so the test does not depend on which page the swipe reached.
        for (String name : binned().split(",")) left.add((28 - names.indexOf(name)) + " days");
        Collections.sort(left);
        assertEquals(2, left.size());
        assertEquals(left, daysLeft(grid(screen)));
    }

    @Test
    public void theViewerDatesThePhotoThatTakesADeletedOrRecoveredOnesPlace() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
        Map<String, String> dates = new HashMap<>();
        for (int i = 1; i <= 4; i++) dates.put(i + ".jpg", format.format(photo("Trips", i + ".jpg", Color.RED, i).lastModified()));
        startWithAllBinned();
        String[] pages = binned().split(","); // in the viewer's order
        // Grid row 2 is the second page, pages[1].
        item(grid(openBin()), 2).performClick(); // the second page
        idle(1000);
        View viewer = screen(ShowPhotoDeletedFragment.class);
        TextView date = viewer.findViewById(R.id.tvDate);
        viewer.findViewById(R.id.tvDelete).performClick();
        idle(300);
        tapInDialog(R.id.btnTop);
        // After the delete, pages[2] moves into the shown slot and its date must replace the
        // deleted photo's.
        assertEquals(dates.get(pages[2]), date.getText().toString());
        viewer.findViewById(R.id.tvRecover).performClick();
        idle(300);
        tapInDialog(R.id.btnTop);
        // The recover likewise moves pages[3] into the slot; awaitTask then lets the recover task
        // end inside the test.
        assertEquals(dates.get(pages[3]), date.getText().toString());
        awaitTask();
    }

    @Test
    public void cancelStopsAMoveToTheBinMidway() throws Exception {
        photo("Trips", "b.jpg", Color.GREEN, 2);
        photo("Trips", "c.jpg", Color.BLUE, 3);
        // Registered for the "media" authority before the app starts, so the task's media store
        // calls reach the stalling provider.
        Robolectric.setupContentProvider(StallingMediaStore.class, "media");
        a = (MainActivity) startApp();
        // The task is built here, not via startWithAllBinned, so cancelMidway can arm the stall
        // before it starts.
        MoveToRecycleBinTask task = new MoveToRecycleBinTask(a, null);
        cancelMidway(task, () -> task.execute(new EAlbumDAO().getAllPhotos(a)));

        // With two photos and a cancel during the first write, exactly one ends up in Trips and
        // one in the bin.
        assertEquals(1, count(trips()));
        assertEquals(1, count(bin()));
    }

    @Test
    public void theViewerShowsADeletedGif() throws Exception {
        trips().mkdirs();
        // Written byte for byte into Trips instead of through photo().
        Files.write(new File(trips(), "g.gif").toPath(), new byte[]{0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0,
                (byte) 0x80, 0, 0, (byte) 0xFF, 0, 0, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B});
        startWithAllBinned();
        item(grid(openBin()), 1).performClick();
        idle(1000);
        ViewGroup pager = a.findViewById(R.id.mainContainer).findViewById(R.id.vpgPhoto);
        // The pager loads the drawable asynchronously, so the test waits for its single page to
        // have one.
        waitUntil(() -> pager.getChildCount() == 1 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);

        assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
        // Viewing a binned photo leaves its bin file in place.
        assertTrue(binFile("g.gif").exists());
    }
}
