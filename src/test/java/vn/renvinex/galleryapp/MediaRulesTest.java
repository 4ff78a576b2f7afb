/*
 * Checks formatting and grouping rules without any screen flow: duration text, date labels, share
 * intent MIME types, EPhoto2Adapter's header texts and ids for each grouping level, the badge on
 * grid cells, and the size and duration lines of the details dialog. medium builds EPhoto objects
 * straight from a calendar date. shareType writes empty files and returns the type MediaUtils sets
 * on the intent it shares.
 */
package vn.renvinex.galleryapp;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import vn.renvinex.galleryapp.eephoto.DetailsDialog;
import vn.renvinex.galleryapp.ephoto.EPhoto2Adapter;
import vn.renvinex.galleryapp.model.EPhoto;
import vn.renvinex.galleryapp.util.EUtils;
import vn.renvinex.galleryapp.util.MediaUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the Photos tab and the viewer: formats, grouping and share types. */
public class MediaRulesTest extends GalleryTest {

    /** A medium dated (in seconds, as MediaStore keeps it) at noon of the day given. */
    static EPhoto medium(int year, int month, int day, int hour, String mime, long size, long duration) {
        // Uses the default time zone. Calendar months are 0-based, hence month - 1; the caller's
        // hour is used as given.
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day, hour, 0, 0);
        // The division gives seconds and drops the milliseconds left over from now. The media type
        // is 3 for video MIME types and 1 otherwise, matching MediaStore's video and image
        // constants.
        return new EPhoto("1", "/sdcard/DCIM/x", c.getTimeInMillis() / 1000, "",
                mime.startsWith("video") ? 3 : 1, mime, size, "x", "b", duration);
    }

    static String shareType(String... names) throws Exception {
        List<String> paths = new ArrayList<>();
        for (String name : names) {
            File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Share/" + name);
            file.getParentFile().mkdirs();
            // The files are empty, so only the extensions in their names can decide the type.
            new FileOutputStream(file).close();
            paths.add(file.getPath());
        }
        MediaUtils.sharePathsIntent(Robolectric.setupActivity(AppCompatActivity.class), paths);
        // The app starts a chooser, and the send intent it wraps under EXTRA_INTENT carries the
        // type this returns.
        Intent chooser = shadowOf(App.getApp()).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType();
    }

    @Test
    public void durationsAndDates() {
        assertEquals("00:00", EUtils.humanReadableDuration(0));
        // 59_999 ms is cut down to 00:59 rather than rounded up.
        assertEquals("00:59", EUtils.humanReadableDuration(59_999));
        assertEquals("01:05", EUtils.humanReadableDuration(65_000));
        // Minutes are not capped at 60: 3_725_000 ms is 62 minutes 5 seconds and shows as 62:05.
        assertEquals("62:05", EUtils.humanReadableDuration(3_725_000));

        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The current year's dates omit the year, while older dates add ", 2021".
        assertEquals("15 January", EUtils.convertDateAdded(medium(year, 1, 15, 12, "image/jpeg", 0, 0).getLongDateAdded()));
        assertEquals("03 February, 2021", EUtils.convertDateAdded(medium(2021, 2, 3, 12, "image/jpeg", 0, 0).getLongDateAdded()));
    }

    @Test
    public void aFileDurationCountsWholeMinutesInAnyTimeZone() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        new FileOutputStream(clip).close();
        // Robolectric's retriever finds metadata by data source. Mapping every file descriptor to
        // the clip's path makes the metadata added below visible however getFileDuration opens the
        // file.
        DataSource.setFileDescriptorTransform((fd, offset) -> clip.getPath());
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        TimeZone zone = TimeZone.getDefault();
        // Kolkata is 5:30 from UTC, so a duration formatted as a local clock time would come out
        // shifted; the expected text stays 62:05.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            assertEquals("62:05", EUtils.getFileDuration(clip));
        } finally {
            // Restores the zone so later tests run in the usual default.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aMixedShareTakesTheCommonType() throws Exception {
        assertEquals("image/jpeg", shareType("a.jpg", "b.jpg"));
        assertEquals("image/*", shareType("a.jpg", "c.png"));
        assertEquals("*/*", shareType("a.jpg", "v.mp4"));
        assertEquals("video/mp4", shareType("v.mp4"));
    }

    @Test
    public void gridsGroupByDayMonthOrYearAndNameTheGroup() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The list is newest first: two JPEG and GIF photos on one day at different hours, a
        // 65-second video on the 3rd, and one photo from 2021.
        List<EPhoto> media = Arrays.asList(
                medium(year, 1, 15, 20, "image/jpeg", 0, 0),
                medium(year, 1, 15, 8, "image/gif", 0, 0),
                medium(year, 1, 3, 12, "video/mp4", 0, 65_000),
                medium(2021, 12, 31, 12, "image/jpeg", 0, 0));
        // Expected header text, indexed [grouping level][position]. The current year is omitted at
        // day and month level but shown for 2021.
        String[][] headers = {
                {"Jan 15", "Jan 15", "Jan 03", "Dec 31, 2021"},
                {"January", "January", "January", "Dec 2021"},
                {"" + year, "" + year, "" + year, "2021"}};
        FrameLayout parent = new FrameLayout(App.getApp());
        for (int groupBy = 0; groupBy < 3; groupBy++) {
            EPhoto2Adapter adapter = new EPhoto2Adapter(App.getApp(), media, groupBy);
            for (int i = 0; i < media.size(); i++) {
                TextView header = (TextView) adapter.getHeaderView(i, null, parent);
                assertEquals(headers[groupBy][i], header.getText().toString());
                if (i > 0) {
                    // Header ids must be equal exactly when the header texts are, so each group
                    // shares one id.
                    assertEquals(headers[groupBy][i].equals(headers[groupBy][i - 1]),
                            adapter.getHeaderId(i) == adapter.getHeaderId(i - 1));
                }
            }
        }

        EPhoto2Adapter days = new EPhoto2Adapter(App.getApp(), media, EPhoto2Adapter.GROUP_BY_DAY);
        // The GIF gets a GIF badge and the video its length; JPEGs get none.
        String[] badges = {null, "GIF", "01:05", null};
        for (int i = 0; i < media.size(); i++) {
            TextView badge = days.getView(i, null, parent).findViewById(R.id.tvDuration);
            assertEquals(badges[i] == null ? View.GONE : View.VISIBLE, badge.getVisibility());
            if (badges[i] != null) assertEquals(badges[i], badge.getText().toString());
        }
    }

    @Test
    public void detailsGiveSizesInDecimalUnitsAndTheDuration() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        long[] sizes = {999, 1000, 999_949, 999_950, 1_234_567, 5_000_000_000L};
        // Sizes use decimal units with one decimal. 999_949 stays 999.9 kB, while 999_950 rounds
        // up and moves to 1.0 MB.
        String[] shown = {"999 B", "1.0 kB", "999.9 kB", "1.0 MB", "1.2 MB", "5.0 GB"};
        for (int i = 0; i < sizes.length; i++) {
            DetailsDialog dialog = DetailsDialog.getInstance(medium(2021, 1, 1, 12, "image/jpeg", sizes[i], 0));
            // showNow commits at once, so getView is ready. A new tag per round keeps each dialog
            // separate.
            dialog.showNow(activity.getSupportFragmentManager(), "d" + i);
            assertEquals("Size: " + shown[i], ((TextView) dialog.getView().findViewById(R.id.tvSize)).getText().toString());
            dialog.dismiss();
            // Lets the dismiss finish before the next dialog is shown.
            idle(100);
        }
        // A video gets a visible duration line: 3_725_000 ms shows as 62:05.
        DetailsDialog video = DetailsDialog.getInstance(medium(2021, 1, 1, 12, "video/mp4", 10, 3_725_000));
        video.showNow(activity.getSupportFragmentManager(), "video");
        TextView duration = video.getView().findViewById(R.id.tvDuration);
        assertEquals(View.VISIBLE, duration.getVisibility());
        assertEquals("Duration: 62:05", duration.getText().toString());
    }
}
