/*
 * Robolectric tests of the Albums tab. Each test seeds photo files with photo(), usually starts
 * the app on tab 1, and drives it by clicking views while reading the RecyclerView, dialogs and
 * fragment manager. Results are checked on disk (DCIM, Pictures, the app's deleted folder) and in
 * the photos_deleted table of gallery.db. Background work is awaited with idle or waitUntil, and
 * the static helpers take their activity or view as a parameter.
 */
package vn.renvinex.galleryapp;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import vn.renvinex.galleryapp.activity.MainActivity;
import vn.renvinex.galleryapp.asynctask.CopyTask;
import vn.renvinex.galleryapp.eephoto.ShowPhotoFragment;
import vn.renvinex.galleryapp.ealbum.AddToAlbumFragment;
import vn.renvinex.galleryapp.ealbum.EAlbumDAO;
import vn.renvinex.galleryapp.ealbum.EPhotoInAlbumFragment;
import vn.renvinex.galleryapp.ealbum.NewAlbumFragment;
import vn.renvinex.galleryapp.model.EPhoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Albums tab: the album list, album contents, new album and add to album. */
public class AlbumsTest extends GalleryTest {
    /**
     * The activity under test, set by albumsTab or directly; the instance helpers read it.
     */
    private MainActivity a;

    private static File dcim(String folder) {
        // The seeded folders live here, as the count checks on dcim("Camera") confirm.
        return new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder);
    }

    private static File pictures(String folder) {
        // Albums created with New Album end up in the public Pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
    }

    static int count(File dir) {
        // dir.list() returns null for a missing folder, which counts as 0, so waits can poll
        // before the folder exists.
        String[] names = dir.list();
        return names == null ? 0 : names.length;
    }

    /** Waits for the task whose progress dialog is showing to finish. */
    static void awaitTask() throws InterruptedException {
        // Polls the latest dialog, so call this only after the task's progress dialog has
        // appeared.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private void albumsTab() {
        a = (MainActivity) startApp();
        // Moves the pager to the Albums page, then waits 4 s for the album list to load.
        a.viewPager.setCurrentItem(1);
        idle(4000);
    }

    private RecyclerView list() {
        return a.findViewById(R.id.albumFragment).findViewById(R.id.recyclerView);
    }

    /** "name count" of every album in the list, in order; native ads are skipped. */
    private List<String> albums() {
        RecyclerView rv = list();
        List<String> names = new ArrayList<>();
        // Walks the adapter's count rather than the visible children, scrolling each position into
        // view.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View item = item(rv, i);
            TextView name = item.findViewById(R.id.tvAlbumName);
            TextView quantity = item.findViewById(R.id.tvQuantity);
            if (name == null) continue;
            // The count is added only when visible, which gives "Camera 2" but a bare "Recently
            // Deleted".
            names.add(name.getText() + (quantity.getVisibility() == View.VISIBLE ? " " + quantity.getText() : ""));
        }
        return names;
    }

    static View item(RecyclerView rv, int position) {
        // Scrolls and lets layout run first, because findViewHolderForAdapterPosition finds only
        // bound, laid-out rows.
        rv.scrollToPosition(position);
        idle(100);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private View album(String name) {
        return album(list(), name);
    }

    static View album(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            TextView t = item(rv, i).findViewById(R.id.tvAlbumName);
            // Returns the first row whose name matches exactly; if nothing matches, the
            // AssertionError below fails the test.
            if (t != null && name.contentEquals(t.getText())) return item(rv, i);
        }
        throw new AssertionError("no album " + name);
    }

    private View screen(Class<?> fragment) {
        return screen(a, fragment);
    }

    static View screen(MainActivity a, Class<?> fragment) {
        // Looks fragments up with their class name as the tag.
        return a.getSupportFragmentManager().findFragmentByTag(fragment.getName()).getView();
    }

    /** Types the title into the new-album dialog and saves. */
    private static void saveNewAlbum(String title) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtTitle)).setText(title);
        // The wait lets the dialog close and the next screen open.
        tapInDialog(R.id.btnSave);
        idle(1000);
    }

    static void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // A short wait for the click's effects to settle on the main looper.
        idle(300);
    }

    /** The names of the files the bin's rows in gallery.db came from, in row order. */
    static String binned() {
        List<String> names = new ArrayList<>();
        // Reads rows in rowid order and reduces them to file names joined by commas, e.g.
        // "b.jpg,c.jpg".
        try (SQLiteDatabase d = db(); Cursor c = d.rawQuery("SELECT data FROM photos_deleted ORDER BY rowid", null)) {
            while (c.moveToNext()) names.add(new File(c.getString(0)).getName());
        }
        return String.join(",", names);
    }

    /** The colour in the middle of what view shows, as #rgb rounded to 0 or f. */
    private static String shownColor(ImageView view) {
        // Sampling (4,4) of the 8x8 bitmap reads the centre; a red photo, for example, reads
        // "#f00".
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        view.getDrawable().setBounds(0, 0, 8, 8);
        view.getDrawable().draw(new Canvas(b));
        int c = b.getPixel(4, 4);
        return "#" + (Color.red(c) > 127 ? "f" : "0") + (Color.green(c) > 127 ? "f" : "0") + (Color.blue(c) > 127 ? "f" : "0");
    }

    @Test
    public void listShowsEachFolderAndEditMovesAnAlbumToTheBin() throws Exception {
        photo("Camera", "a.jpg", Color.RED, 1);
        photo("Camera", "b.jpg", Color.GREEN, 2);
        photo("Trips", "c.jpg", Color.BLUE, 3);
        albumsTab();
        List<String> names = albums();
        assertEquals(3, names.size());
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Camera 2", "Trips 1")));
        assertEquals("Recently Deleted", names.get(2));
        ImageView thumb = album("Camera").findViewById(R.id.imgAlbum);
        // The thumbnail loads in the background, so the test waits until it shows red.
        waitUntil(() -> "#f00".equals(shownColor(thumb)));
        assertEquals("#f00", shownColor(thumb)); // the newest photo

        a.findViewById(R.id.albumFragment).findViewById(R.id.tvRight).performClick(); // Edit
        idle(300);
        // In edit mode the bin row has no minus button, so it cannot be removed.
        assertEquals(View.GONE, album("Recently Deleted").findViewById(R.id.imgMinus).getVisibility());
        album("Trips").findViewById(R.id.imgMinus).performClick();
        idle(300);
        // Confirms with the dialog's top button.
        tapInDialog(R.id.btnTop);
        waitUntil(() -> !dcim("Trips").exists());

        assertFalse(dcim("Trips").exists());
        // The file now sits in the app's private deleted folder, and its photos_deleted row keeps
        // the original name.
        assertEquals(1, count(new File(a.getApplicationInfo().dataDir, "deleted")));
        assertEquals("c.jpg", binned());
        assertEquals(Arrays.asList("Camera 2", "Recently Deleted"), albums());
    }

    @Test
    public void newAlbumCopiesThePickedPhotosIntoPictures() throws Exception {
        photo("Camera", "a.jpg", Color.RED, 1);
        photo("Camera", "b.jpg", Color.GREEN, 2);
        photo("Trips", "c.jpg", Color.BLUE, 3);
        albumsTab();
        a.findViewById(R.id.albumFragment).findViewById(R.id.imgLeft).performClick();
        idle(300);
        // The padding spaces are trimmed, as the later "Party" label and folder show.
        saveNewAlbum(" Party ");

        View picker = screen(NewAlbumFragment.class);
        RecyclerView grid = picker.findViewById(R.id.recyclerView);
        // The picker lists the photos from every folder, here 3.
        assertEquals(3, grid.getAdapter().getItemCount());
        item(grid, 0).performClick();
        item(grid, 2).performClick();
        assertEquals("Add 2 items to Party", ((TextView) picker.findViewById(R.id.tvAddToAlbumX)).getText().toString());
        picker.findViewById(R.id.tvRight).performClick();
        // Waits both for the two copies and for the picker to leave the back stack.
        waitUntil(() -> count(pictures("Party")) == 2 && a.getSupportFragmentManager().getBackStackEntryCount() == 0);

        assertEquals(2, count(pictures("Party")));
        // Copying leaves the originals in place.
        assertEquals(2, count(dcim("Camera")));
        assertNull(a.getSupportFragmentManager().findFragmentByTag(NewAlbumFragment.class.getName()));
        assertTrue(albums().toString(), albums().contains("Party 2"));
    }

    @Test
    public void albumContentsSelectAllSharesAndDeleteMovesToTheBin() throws Exception {
        photo("Camera", "a.jpg", Color.RED, 1);
        photo("Camera", "b.jpg", Color.GREEN, 2);
        photo("Camera", "c.jpg", Color.BLUE, 3);
        photo("Trips", "d.jpg", Color.YELLOW, 3);
        albumsTab();
        album("Camera").performClick();
        idle(1000);
        View content = screen(EPhotoInAlbumFragment.class);
        RecyclerView grid = content.findViewById(R.id.recyclerView);
        // Only Camera's three photos appear, not the one from Trips.
        assertEquals(3, grid.getAdapter().getItemCount());

        content.findViewById(R.id.tvRight).performClick(); // Select
        content.findViewById(R.id.tvSelectAll).performClick();
        assertEquals("3 items selected", ((TextView) content.findViewById(R.id.tvTitle)).getText().toString());
        a.imgShare2.performClick();
        // Sharing starts a chooser that wraps the actual send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(3, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        content.findViewById(R.id.tvSelectAll).performClick(); // Deselect All
        item(grid, 2).performClick(); // the oldest, c.jpg
        assertEquals("1 item selected", ((TextView) content.findViewById(R.id.tvTitle)).getText().toString());
        a.imgDelete2.performClick();
        idle(300);
        tapInDialog(R.id.btnTop);
        // Waits for the delete task's progress dialog to close before checking.
        awaitTask();

        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("c.jpg", binned());
        // After the delete, the bottom action bar is hidden.
        assertEquals(View.GONE, a.actionBottom2.getVisibility());
        assertTrue(albums().toString(), albums().contains("Camera 2"));
    }

    @Test
    public void aTapInAnAlbumOpensTheViewerOnItsPhotosOnly() throws Exception {
        photo("Camera", "a.jpg", Color.RED, 1);
        File b = photo("Camera", "b.jpg", Color.GREEN, 2);
        photo("Camera", "c.jpg", Color.BLUE, 3);
        photo("Trips", "d.jpg", Color.YELLOW, 4);
        albumsTab();
        album("Camera").performClick();
        idle(1000);
        RecyclerView grid = screen(EPhotoInAlbumFragment.class).findViewById(R.id.recyclerView);
        // Taps the middle photo, b.jpg.
        item(grid, 1).performClick();
        idle(1000);

        View viewer = screen(ShowPhotoFragment.class);
        ViewPager pager = viewer.findViewById(R.id.vpgPhoto);
        // The viewer pages through only the album's 3 photos and opens on the tapped position.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The shown date comes from the file's last-modified time, formatted in the default
        // locale.
        String date = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(new Date(b.lastModified()));
        assertEquals(date, ((TextView) viewer.findViewById(R.id.tvDate)).getText().toString());
    }

    @Test
    public void addToAnExistingAlbumCopiesTheSelection() throws Exception {
        photo("Camera", "a.jpg", Color.RED, 1);
        photo("Camera", "b.jpg", Color.GREEN, 2);
        photo("Trips", "c.jpg", Color.BLUE, 3);
        albumsTab();
        album("Camera").performClick();
        idle(1000);
        View content = screen(EPhotoInAlbumFragment.class);
        content.findViewById(R.id.tvRight).performClick();
        item(content.findViewById(R.id.recyclerView), 0).performClick();
        a.imgAddToAlbum2.performClick();
        idle(1000);

        View picker = screen(AddToAlbumFragment.class);
        RecyclerView rv = picker.findViewById(R.id.recyclerView);
        // Row 0 of the picker is "New Album...", with the folders after it.
        assertEquals("New Album...", ((TextView) item(rv, 0).findViewById(R.id.tvAlbumName)).getText().toString());
        assertEquals("1 item selected", ((TextView) picker.findViewById(R.id.tvSelectedQuantity)).getText().toString());
        album(rv, "Trips").performClick();
        waitUntil(() -> count(dcim("Trips")) == 2 && a.getSupportFragmentManager().getBackStackEntryCount() == 0);

        assertEquals(2, count(dcim("Trips")));
        assertEquals(2, count(dcim("Camera")));
        assertNull(a.getSupportFragmentManager().findFragmentByTag(AddToAlbumFragment.class.getName()));
        assertTrue(albums().toString(), albums().containsAll(Arrays.asList("Trips 2", "Camera 2")));
    }

    @Test
    public void addToNewAlbumCopiesIntoPictures() throws Exception {
        photo("Camera", "a.jpg", Color.RED, 1);
        photo("Camera", "b.jpg", Color.GREEN, 2);
        albumsTab();
        album("Camera").performClick();
        idle(1000);
        View content = screen(EPhotoInAlbumFragment.class);
        // Select All is tapped here without pressing Select first.
        content.findViewById(R.id.tvSelectAll).performClick();
        a.imgAddToAlbum2.performClick();
        idle(1000);
        item(screen(AddToAlbumFragment.class).findViewById(R.id.recyclerView), 0).performClick(); // New Album...
        idle(300);
        saveNewAlbum("Best");
        waitUntil(() -> count(pictures("Best")) == 2 && a.getSupportFragmentManager().getBackStackEntryCount() == 0);

        assertEquals(2, count(pictures("Best")));
        assertNull(a.getSupportFragmentManager().findFragmentByTag(AddToAlbumFragment.class.getName()));
        assertTrue(albums().toString(), albums().contains("Best 2"));
    }

    @Test
    public void backLeavesEditThenSelectionThenTheAlbum() throws Exception {
        photo("Camera", "a.jpg", Color.RED, 1);
        albumsTab();
        TextView edit = a.findViewById(R.id.albumFragment).findViewById(R.id.tvRight);
        edit.performClick();
        // Back first leaves edit mode, restoring the label and hiding the minus buttons.
        a.onBackPressed();
        idle(300);
        assertEquals("Edit", edit.getText().toString());
        assertEquals(View.GONE, album("Camera").findViewById(R.id.imgMinus).getVisibility());

        album("Camera").performClick();
        idle(1000);
        View content = screen(EPhotoInAlbumFragment.class);
        content.findViewById(R.id.tvRight).performClick(); // Select
        // Back then clears the selection; a second Back closes the album.
        a.onBackPressed();
        idle(300);
        assertEquals(View.GONE, a.actionBottom2.getVisibility());
        assertEquals("Camera", ((TextView) content.findViewById(R.id.tvTitle)).getText().toString());
        a.onBackPressed();
        idle(500);
        assertNull(a.getSupportFragmentManager().findFragmentByTag(EPhotoInAlbumFragment.class.getName()));
    }

    @Test
    public void emptyAlbums() throws Exception {
        photo("Camera", "a.jpg", Color.RED, 1);
        photo("Trips", "b.jpg", Color.GREEN, 2);
        photo("Trips", "c.jpg", Color.BLUE, 3);
        albumsTab();
        // A new album with nothing picked makes no folder.
        a.findViewById(R.id.albumFragment).findViewById(R.id.imgLeft).performClick();
        idle(300);
        saveNewAlbum("Nothing");
        // Saving with nothing picked closes the picker and creates no folder.
        screen(NewAlbumFragment.class).findViewById(R.id.tvRight).performClick();
        idle(1000);
        assertNull(a.getSupportFragmentManager().findFragmentByTag(NewAlbumFragment.class.getName()));
        assertFalse(pictures("Nothing").exists());

        // An album whose photos are all deleted shows its empty state and leaves the list.
        album("Trips").performClick();
        idle(1000);
        View content = screen(EPhotoInAlbumFragment.class);
        content.findViewById(R.id.tvSelectAll).performClick();
        a.imgDelete2.performClick();
        idle(300);
        tapInDialog(R.id.btnTop);
        awaitTask();

        // Both deleted files went to the bin, in list order.
        assertEquals("b.jpg,c.jpg", binned());
        assertEquals(View.VISIBLE, content.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.tvRight).getVisibility());
        assertEquals(Arrays.asList("Camera 1", "Recently Deleted"), albums());
        content.findViewById(R.id.tvLeft).performClick();
        idle(500);
        assertNull(a.getSupportFragmentManager().findFragmentByTag(EPhotoInAlbumFragment.class.getName()));
        assertNotNull(album("Camera"));
    }

    @Test
    public void cancelStopsACopyMidwayAndHandsOnTheCopyMade() throws Exception {
        photo("Camera", "a.jpg", Color.RED, 1);
        photo("Camera", "b.jpg", Color.GREEN, 2);
        // Registers RecentlyDeletedTest.StallingMediaStore for the media authority before the app
        // starts, for use with cancelMidway.
        Robolectric.setupContentProvider(RecentlyDeletedTest.StallingMediaStore.class, "media");
        a = (MainActivity) startApp();
        List<EPhoto> copies = new ArrayList<>();
        // CopyTask is given a destination folder path that ends in '/'.
        CopyTask task = new CopyTask(a, new EAlbumDAO().getAllPhotos(a), pictures("Trip").getPath() + "/");
        // The finish listener collects the copies the task hands on, even when it is cancelled.
        task.setOnTaskFinishedListener(copies::addAll);
        RecentlyDeletedTest.cancelMidway(task, () -> task.execute());

        // Cancelled after one of the two files: one copy exists on disk, and one EPhoto pointing
        // into the new folder is handed on.
        assertEquals(1, count(pictures("Trip")));
        assertEquals(1, copies.size());
        assertEquals(pictures("Trip").getPath(), new File(copies.get(0).getData()).getParent());
    }
}
