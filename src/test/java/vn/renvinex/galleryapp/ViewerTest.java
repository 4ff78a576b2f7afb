/*
 * Drives the Photos tab's viewer under Robolectric with helper routines that later tests reuse.
 * open taps a title in the day grid and returns the ShowPhotoFragment's view. The tests then act
 * on that view through fake drags and taps on its ViewPager, clicks on its toolbar buttons and the
 * recycle-bin table, and check the pager item, the thumbnail strip, the activity's bars, started
 * intents and the photo list. Each test starts from fourPhotos(), whose entries appear newest
 * first: the one titled mid is pager item 1, and the one titled old is item 3 and last.
 */
package vn.renvinex.galleryapp;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import vn.renvinex.galleryapp.activity.EditPhotoActivity;
import vn.renvinex.galleryapp.activity.MainActivity;
import vn.renvinex.galleryapp.eephoto.DetailsDialog;
import vn.renvinex.galleryapp.eephoto.ShowPhotoFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.renvinex.galleryapp.PhotosTest.fourPhotos;
import static vn.renvinex.galleryapp.PhotosTest.fragment;
import static vn.renvinex.galleryapp.PhotosTest.sharedIntent;
import static vn.renvinex.galleryapp.PhotosTest.startPhotos;
import static vn.renvinex.galleryapp.PhotosTest.tap;
import static vn.renvinex.galleryapp.PhotosTest.text;

/** The viewer opened from the Photos tab's day grid. */
public class ViewerTest extends GalleryTest {

    /** The original paths of the recycle bin's rows, sorted; each moved file is in deleted/. */
    static List<String> recycled() {
        List<String> paths = new ArrayList<>();
        String deleted = App.getApp().getApplicationInfo().dataDir + "/deleted/";
        // Both the database and the cursor close when the try block ends; a row whose new_data is
        // not an existing file under the app's deleted folder fails the assertion inside this
        // helper, not in the calling test.
        try (SQLiteDatabase db = db();
             Cursor c = db.rawQuery("SELECT data, new_data FROM photos_deleted ORDER BY data", null)) {
            while (c.moveToNext()) {
                assertTrue(c.getString(1).startsWith(deleted));
                assertTrue(new File(c.getString(1)).isFile());
                // Only column 0, the original path, is returned, so the list comes out in the
                // query's ORDER BY data order.
                paths.add(c.getString(0));
            }
        }
        return paths;
    }

    /** Opens the viewer on the photo with this title; returns its view. */
    static View open(String title) throws Exception {
        View tab = startPhotos();
        tap(tab.findViewById(R.id.grid_day), title);
        // The fragment is looked up only after idling, so it finds the viewer that the tap opened.
        idle(1000);
        return fragment((MainActivity) tab.getContext(), ShowPhotoFragment.class).getView();
    }

    /** The strip's thumbnail at the screen's middle. */
    static int stripCentre(View viewer) {
        RecyclerView strip = viewer.findViewById(R.id.rvIndicator);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View child = strip.getChildAt(i);
            // A child counts as centred when it spans the strip's horizontal midpoint: for a 1080
            // px strip the midpoint is 540, so a child from 500 to 620 matches. The first such
            // child in child order wins, and -1 comes back when none spans it, for example in an
            // empty strip.
            if (child.getLeft() <= strip.getWidth() / 2 && child.getRight() >= strip.getWidth() / 2) {
                // Gives the adapter index rather than the child index, so it can be compared with
                // the pager's current item.
                return strip.getChildAdapterPosition(child);
            }
        }
        return -1;
    }

    static void tapPhoto(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
        // DOWN and UP share down time t and one point, and UP comes 50 ms later, so the pager gets
        // one short tap at its centre and no drag.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    static void swipeLeft(ViewPager pager) {
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            // Ten steps of -30 px drag the content 300 px to the left, toward the next page, with
            // a 16 ms idle between steps like frames.
            pager.fakeDragBy(-30);
            idle(16);
        }
        pager.endFakeDrag();
        idle(1000);
        // The frames a device draws next end the settling scroll (nothing draws here).
        pager.computeScroll();
        pager.computeScroll();
        idle(100);
    }

    static boolean fullScreen(MainActivity activity) {
        // Tests the FLAG_FULLSCREEN bit of the window's current layout flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void swipesWithTheStripInStepAndATapTogglesFullScreen() throws Exception {
        fourPhotos();
        View viewer = open("mid");
        MainActivity activity = (MainActivity) viewer.getContext();
        ViewPager pager = viewer.findViewById(R.id.vpgPhoto);
        // Opening mid lands on item 1, and the strip centres the same index.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("May 02, 2023", text(viewer, R.id.tvDate));
        assertEquals("12:00 PM", text(viewer, R.id.tvTime));
        assertEquals(1, stripCentre(viewer));

        swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());
        // One swipe left moves to item 2, the photo at 10:00 AM, and the strip follows it.
        assertEquals("10:00 AM", text(viewer, R.id.tvTime));
        assertEquals(2, stripCentre(viewer));

        tapPhoto(pager);
        // The first tap hides the app bar as INVISIBLE, which keeps its space, removes the
        // activity's banner as GONE and sets full screen; the second tap reverses all three.
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.appBar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bannerContainer).getVisibility());
        assertTrue(fullScreen(activity));

        tapPhoto(pager);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.appBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bannerContainer).getVisibility());
        assertFalse(fullScreen(activity));

        // Leaving the viewer in full screen gives the bars back.
        tapPhoto(pager);
        activity.onBackPressed();
        idle(1000);
        // The lookup gives null once back has removed the viewer fragment.
        assertEquals(null, fragment(activity, ShowPhotoFragment.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bannerContainer).getVisibility());
        assertFalse(fullScreen(activity));
    }

    @Test
    public void detailsShareAndEditTheShownPhoto() throws Exception {
        File file = fourPhotos()[0];
        View viewer = open("new");
        MainActivity activity = (MainActivity) viewer.getContext();

        viewer.findViewById(R.id.tvRight).performClick();
        idle(500);
        // The dialog is found in the viewer fragment's child fragment manager under its class
        // name, so it must be shown there with that tag.
        View details = ((DetailsDialog) fragment(activity, ShowPhotoFragment.class).getChildFragmentManager()
                .findFragmentByTag(DetailsDialog.class.getName())).getView();
        assertEquals("Name: new", text(details, R.id.tvName));
        assertEquals("Path: " + file.getPath(), text(details, R.id.tvPath));
        // The size is shown in bytes: a 1234-byte file reads "Size: 1234 B".
        assertEquals("Size: " + file.length() + " B", text(details, R.id.tvSize));
        details.findViewById(R.id.btnOK).performClick();
        idle(500);

        viewer.findViewById(R.id.imgShare).performClick();
        Intent send = sharedIntent();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The shared stream URI must resolve back to the shown file's path.
        assertEquals(file.getPath(), PhotosTest.pathOf(send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM)));

        viewer.findViewById(R.id.imgEdit).performClick();
        idle(500);
        // getNextStartedActivity takes the intent off Robolectric's queue of started activities,
        // so each start is checked once.
        Intent edit = shadowOf(App.getApp()).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets the file path as the string extra "data".
        assertEquals(file.getPath(), edit.getStringExtra("data"));

        viewer.findViewById(R.id.imgLeft).performClick();
        idle(1000);
        assertEquals(null, fragment(activity, ShowPhotoFragment.class));
        // Closing the viewer through imgLeft shows the camera button again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabCamera).getVisibility());
    }

    @Test
    public void deleteMovesThePhotoToTheRecycleBinAndShowsTheOneBefore() throws Exception {
        File old = fourPhotos()[3];
        View viewer = open("old");
        MainActivity activity = (MainActivity) viewer.getContext();

        viewer.findViewById(R.id.imgDelete).performClick();
        idle(500);
        // btnTop on the dialog that imgDelete opened confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTop).performClick();
        // Polls until the file is gone and the recycle bin has a row, so the checks below see the
        // finished move.
        waitUntil(() -> !old.exists() && !recycled().isEmpty());

        assertEquals(old.getPath(), recycled().get(0));
        // With the last item, 3, deleted, the pager shows item 2, the photo before it, at 10:00
        // AM.
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.vpgPhoto)).getCurrentItem());
        assertEquals("10:00 AM", text(viewer, R.id.tvTime));
        // Three of the four photos remain.
        assertEquals(3, activity.getMediaInPhotoFragment().size());
        assertFalse(PhotosTest.shown(activity.findViewById(R.id.grid_day)).contains("old"));
    }

    @Test
    public void videoAndGifCannotBeEditedAndAVideoPlaysInAPlayer() throws Exception {
        fourPhotos();
        File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/clip.mp4");
        File gif = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/anim.gif");
        for (File file : new File[]{gif, clip}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Both files get the same four bytes, and the media index used here types a file
                // by its extension alone.
                out.write(new byte[]{0, 0, 0, 24});
            }
        }
        // Backdating the gif by a second places it just after the clip in the newest-first list,
        // so the final swipe left lands on it.
        gif.setLastModified(System.currentTimeMillis() - 1000);
        View viewer = open("clip");

        assertEquals(View.GONE, viewer.findViewById(R.id.imgEdit).getVisibility());
        viewer.findViewById(R.id.imgPlayVideo).performClick();
        Intent play = shadowOf(App.getApp()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The data URI's string is the clip's bare path.
        assertEquals(clip.getPath(), play.getData().toString());

        swipeLeft(viewer.findViewById(R.id.vpgPhoto));
        // The gif, like the clip, hides the edit button.
        assertEquals(View.GONE, viewer.findViewById(R.id.imgEdit).getVisibility());
    }
}
