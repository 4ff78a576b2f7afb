/*
 * Reads albums and their media from the MediaStore Files table, keeping only rows whose media type
 * is image or video. An album here is a bucket: its id, display name, one row's date and file path
 * used as a thumbnail, the folder part of that path, and a count taken from a separate query per
 * bucket. getAlbums has the provider group rows by bucket through its selection string, while
 * getAlbumsAndroidQ fetches every row and keeps the first one per bucket in a map. Every query
 * calls loadInBackground directly, so it runs on the calling thread, and each method returns only
 * after its cursor has been read.
 */
package vn.renvinex.galleryapp.ealbum;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.renvinex.galleryapp.model.EAlbum;
import vn.renvinex.galleryapp.model.EPhoto;
import vn.renvinex.galleryapp.util.IConstant;

public class EAlbumDAO implements IConstant {

    public EAlbumDAO() {
    }

    /**
     * Returns one entry per bucket, with buckets whose newest DATE_TAKEN is latest coming first.
     * The list is empty when the provider returns no cursor or no rows.
     */
    public List<EAlbum> getAlbums(Context context) {
        List<EAlbum> albums = new ArrayList<>();
        String[] projection = {
                MediaStore.Files.FileColumns.BUCKET_ID,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_TAKEN,
                MediaStore.Files.FileColumns.DATA
        };
        // The provider wraps the selection in parentheses; this closes them early to group rows per bucket
        String selection =
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +
                        " OR " +
                        MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ") " +
                        "AND (1) GROUP BY 1,(2";
        // Ordering by the aggregate sorts whole groups by each bucket's newest item.
        String sortOrder = "MAX(" + MediaStore.Files.FileColumns.DATE_TAKEN + ") DESC";
        Uri uri;
        // Android Q and later query the primary external volume by name; older releases use the
        // "external" volume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = MediaStore.Files.getContentUri("external_primary");
        } else {
            uri = MediaStore.Files.getContentUri("external");
        }
        CursorLoader cursorLoader = new CursorLoader(context, uri, projection, selection, null, sortOrder);
        Cursor cursor = cursorLoader.loadInBackground();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID));
                    String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
                    String dateTaken = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_TAKEN));
                    String thumbnail = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    // Keeps the path up to and including the last "/". For example,
                    // /sdcard/DCIM/Camera/a.jpg gives /sdcard/DCIM/Camera/.
                    String path = thumbnail.substring(0, thumbnail.lastIndexOf("/") + 1);

                    // getQuantity issues one more provider query for each bucket.
                    EAlbum album = new EAlbum(bucketId, albumName, dateTaken, thumbnail, getQuantity(context, bucketId), path);
                    albums.add(album);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return albums;
    }

    /**
     * Maps each bucket id to one album. The map is empty when there is no cursor or no rows.
     */
    public HashMap<String, EAlbum> getAlbumsAndroidQ(Context context) {
        HashMap<String, EAlbum> albums = new HashMap<>();

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = MediaStore.Files.getContentUri("external_primary");
        } else {
            uri = MediaStore.Files.getContentUri("external");
        }
        String[] projection = new String[]{
                MediaStore.Files.FileColumns.BUCKET_ID,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_TAKEN,
                MediaStore.Files.FileColumns.DATA
        };
        String selection =
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +
                        " OR " +
                        MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        // Because rows come newest first, the first row seen for a bucket is its newest item, and
        // that row supplies the album's date and thumbnail.
        String sortOrder = MediaStore.Files.FileColumns.DATE_TAKEN + " DESC";

        CursorLoader cursorLoader = new CursorLoader(context, uri, projection, selection, null, sortOrder);
        Cursor cursor = cursorLoader.loadInBackground();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID));
                    String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
                    String dateTaken = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_TAKEN));
                    String thumbnail = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    String path = thumbnail.substring(0, thumbnail.lastIndexOf("/") + 1);

                    // Later rows of a bucket already in the map are skipped, so the count query
                    // runs once per bucket rather than once per row.
                    if (!albums.containsKey(bucketId)) {
                        int quantity = getQuantity(context, bucketId);

                        EAlbum album = new EAlbum(bucketId, albumName, dateTaken, thumbnail, quantity, path);
                        albums.put(bucketId, album);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return albums;
    }

    /**
     * Lists the images and videos of one bucket, newest added first. albumId is concatenated into
     * the selection text exactly as given.
     */
    public List<EPhoto> getPhotosInAlbum(Context context, String albumId) {
        List<EPhoto> photos = new ArrayList<>();

        // Uses the "external" volume on every release, unlike the album queries and getQuantity.
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.BUCKET_ID,
                MediaStore.MediaColumns.DURATION
        };

        String selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +
                " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ") AND " +
                MediaStore.Files.FileColumns.BUCKET_ID + "=" + albumId;

        String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";

        // Row values live in locals declared once and overwritten on each row before the EPhoto is
        // built.
        String id = "";
        String data = "";
        long date_added = 0;
        int media_type = 0;
        String mime_type = "";
        long size = 0;
        String title = "";
        String bucket_id = "";
        long duration = 0L;

        CursorLoader cursorLoader = new CursorLoader(context, uri, projection, selection, null, sortOrder);
        Cursor cursor = cursorLoader.loadInBackground();

        if (cursor != null) {
            // On a fresh cursor, moveToNext moves to the first row, so no moveToFirst call is
            // needed. With zero rows the list stays empty.
            while (cursor.moveToNext()) {
                id = cursor.getString(cursor.getColumnIndex(projection[0]));
                data = cursor.getString(cursor.getColumnIndex(projection[1]));
                date_added = cursor.getLong(cursor.getColumnIndex(projection[2]));
                media_type = cursor.getInt(cursor.getColumnIndex(projection[3]));
                mime_type = cursor.getString(cursor.getColumnIndex(projection[4]));
                size = cursor.getLong(cursor.getColumnIndex(projection[5]));
                title = cursor.getString(cursor.getColumnIndex(projection[6]));
                bucket_id = cursor.getString(cursor.getColumnIndex(projection[7]));
                duration = cursor.getLong(cursor.getColumnIndex(projection[8]));

                EPhoto photo = new EPhoto(id, data, date_added, "", media_type, mime_type, size, title, bucket_id, duration);
                photos.add(photo);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return photos;
    }

    /**
     * Counts the image and video rows in one bucket by taking the cursor's row count. Returns 0
     * when the provider gives no cursor.
     */
    private int getQuantity(Context context, String albumId) {
        Uri uri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = MediaStore.Files.getContentUri("external_primary");
        } else {
            uri = MediaStore.Files.getContentUri("external");
        }

        String[] projection = new String[]{MediaStore.Files.FileColumns._ID};
        String selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ") AND "
                + MediaStore.Files.FileColumns.BUCKET_ID + "=" + albumId;

        // No sort order is passed, since only the row count is used.
        CursorLoader cursorLoader = new CursorLoader(context, uri, projection, selection, null, null);
        Cursor cursor = cursorLoader.loadInBackground();

        int quantity = 0;
        if (cursor != null) {
            quantity = cursor.getCount();
            cursor.close();
        }

        return quantity;
    }

    /**
     * Lists images and videos from every bucket, newest added first, using the same projection and
     * EPhoto mapping as getPhotosInAlbum.
     */
    public List<EPhoto> getAllPhotos(Context context) {
        List<EPhoto> photos = new ArrayList<>();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.BUCKET_ID,
                MediaStore.MediaColumns.DURATION
        };

        String selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +
                " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ") AND " +
                MediaStore.Files.FileColumns.BUCKET_ID;

        String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";

        String id = "";
        String data = "";
        long date_added = 0;
        int media_type = 0;
        String mime_type = "";
        long size = 0;
        long duration = 0L;
        String title = "";
        String bucket_id = "";
        CursorLoader cursorLoader = new CursorLoader(context, uri, projection, selection, null, sortOrder);
        Cursor cursor = cursorLoader.loadInBackground();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                id = cursor.getString(cursor.getColumnIndex(projection[0]));
                data = cursor.getString(cursor.getColumnIndex(projection[1]));
                date_added = cursor.getLong(cursor.getColumnIndex(projection[2]));
                media_type = cursor.getInt(cursor.getColumnIndex(projection[3]));
                mime_type = cursor.getString(cursor.getColumnIndex(projection[4]));
                size = cursor.getLong(cursor.getColumnIndex(projection[5]));
                title = cursor.getString(cursor.getColumnIndex(projection[6]));
                bucket_id = cursor.getString(cursor.getColumnIndex(projection[7]));
                duration = cursor.getLong(cursor.getColumnIndex(projection[8]));

                EPhoto photo = new EPhoto(id, data, date_added, "", media_type, mime_type, size, title, bucket_id, duration);
                photos.add(photo);
            }
        }

        // The cursor is closed after the loop, and a null cursor yields an empty list.
        if (cursor != null) {
            cursor.close();
        }

        return photos;
    }
}
