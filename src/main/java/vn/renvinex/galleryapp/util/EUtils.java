/*
 * Helpers for media display and MediaStore bookkeeping: reading a video's length as minutes and
 * seconds, converting dp to pixels, justifying TextView text with space spans, inserting or
 * removing gallery rows by file path, and formatting a seconds-based timestamp. Gallery calls use
 * the application-wide content resolver from App.getApp(), so they need no Activity. The methods
 * share no state.
 */
package vn.renvinex.galleryapp.util;

import android.content.ContentValues;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import vn.renvinex.galleryapp.App;

public class EUtils {

    /**
     * Returns the duration as "mm:ss", or null when any step fails, such as a missing file,
     * unreadable media or a missing duration key. In that last case parseLong on null throws a
     * NumberFormatException, which the RuntimeException branch catches.
     */
    public static String getFileDuration(File file) {
        String duration = null;
        MediaMetadataRetriever metaRetriever = null;
        FileInputStream inputStream = null;
        try {
            metaRetriever = new MediaMetadataRetriever();
            inputStream = new FileInputStream(file.getAbsolutePath());
            metaRetriever.setDataSource(inputStream.getFD());

            String time = metaRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION);
            long timeInMilliseconds = Long.parseLong(time);
            duration = humanReadableDuration(timeInMilliseconds);

        } catch (IOException | RuntimeException exception) {
            exception.printStackTrace();
        } finally {
            if (metaRetriever != null) {
                try {
                    metaRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return duration;
    }

    /**
     * Minutes are not wrapped into hours, and seconds are the remainder after whole minutes.
     * Example: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, "02:05"; 3725000 ms gives
     * "62:05".
     */
    public static String humanReadableDuration(long duration) {

        return String.format(Locale.US, "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(duration)));
    }

    /**
     * Uses the system display density and truncates, so 10 dp at density 2.75 gives 27.5, returned
     * as 27.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Justifies by replacing each space inside a line with a transparent span whose width shares
     * out the line's free room. The work is posted so it runs after the view has a layout, a width
     * and a line count.
     */
    public static void textJustify(TextView textView) {
        final AtomicBoolean justify = new AtomicBoolean(false);
        final String textToJustify = textView.getText().toString();
        final TextPaint paint = textView.getPaint();
        final SpannableStringBuilder builder = new SpannableStringBuilder();

        textView.post(() -> {
            if (!justify.get()) {

                int lineCount = textView.getLineCount();
                int textViewWidth = textView.getWidth();

                for (int i = 0; i < lineCount; i++) {
                    int lineStart = textView.getLayout().getLineStart(i);
                    int lineEnd = textView.getLayout().getLineEnd(i);

                    String lineString = textToJustify.substring(lineStart, lineEnd);

                    // The last line is appended unchanged so it stays left aligned.
                    if (i == lineCount - 1) {
                        builder.append(new SpannableString(lineString));
                        break;
                    }

                    String trimmedLineString = lineString.trim();
                    String remainingString = lineString.replaceAll(" ", "");

                    // Example: a 100 px view and the line "ab cd " whose letters "abcd" measure 40
                    // px leave 60 px. The trimmed "ab cd" has 5 characters against 4 without
                    // spaces, so its one gap gets 60 px.
                    float lineWidth = paint.measureText(remainingString);
                    float gapWidth = textViewWidth - lineWidth;
                    float gapCount = trimmedLineString.length() - remainingString.length();
                    float singleGapWidth = gapWidth / gapCount;

                    SpannableString spannableString = new SpannableString(lineString);
                    for (int j = 0; j < trimmedLineString.length(); j++) {
                        char c = trimmedLineString.charAt(j);
                        if (c == ' ') {
                            // A fully transparent, zero-height drawable takes up the computed
                            // width without drawing anything; the cast to int drops the fraction
                            // of each gap.
                            Drawable drawable = new ColorDrawable(0x00ffffff);
                            drawable.setBounds(0, 0, (int) singleGapWidth, 0);
                            ImageSpan span = new ImageSpan(drawable);
                            spannableString.setSpan(span, j, j + 1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    builder.append(spannableString);
                }
                textView.setText(builder);
                justify.set(true);
            }
        });
    }

    /**
     * The path goes in the DATA column. A MIME type containing "image/" picks the Images
     * collection, and any other value picks the Video collection. Returns the last segment of the
     * inserted row's URI, which is its id, or null when the insert yields no URI.
     */
    public static String addFileToGallery(String path, String mimeType) {
        long dateTaken = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DATA, path);
        Uri uri;
        if (mimeType.contains("image/")) {
            uri = App.getApp().getContentResolver().insert(MediaStore
                    .Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            uri = App.getApp().getContentResolver().insert(MediaStore
                    .Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (uri != null) {
            String uriString = uri.toString();
            return uriString.substring(uriString.lastIndexOf("/") + 1);
        }
        return null;
    }

    /**
     * Tries the canonical path first, falling back to the absolute path if resolving it fails. A
     * second delete with the absolute path runs only when nothing was deleted and the two paths
     * differ, as with a symlinked folder.
     */
    public static void deleteFileFromGallery(final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");

        final int result = App.getApp().getContentResolver().delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});

        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                App.getApp().getContentResolver().delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Expects seconds and multiplies by 1000 to get milliseconds. Items from the current year show
     * the day and full month name, and older ones add the year, both in the device locale.
     */
    public static String convertDateAdded(long oldDateAdded) {

        Calendar currentCalendar = Calendar.getInstance();
        Calendar dateAddedCal = Calendar.getInstance();
        long dateAdded = oldDateAdded;
        dateAdded *= 1000L;
        dateAddedCal.setTimeInMillis(dateAdded);
        int currentYear = currentCalendar.get(Calendar.YEAR);
        int itemYear = dateAddedCal.get(Calendar.YEAR);
        String pattern;
        if (currentYear == itemYear) {
            pattern = "dd MMMM";
        } else {
            pattern = "dd MMMM, yyyy";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(
                new Date(dateAdded));
    }
}
