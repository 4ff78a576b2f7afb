/*
 * Copies image and video entries from the MediaStore files collection into the local photos table,
 * and also reads newer entries straight from MediaStore. insertMediaToDB opens the writable
 * database, empties photos through clearAll, queries MediaStore sorted by date added and passes
 * each row to insert as an EPhoto. getMaxId returns the highest MediaStore id among images and
 * videos. getMediaCameraTaken returns those with a larger id as a list without storing them, so a
 * value from getMaxId can serve as its lastID. The database field is shared: each path that uses
 * it reassigns it from the helper and closes it at the end.
 */
package vn.renvinex.galleryapp.edatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.util.Log;

import androidx.loader.content.CursorLoader;

import java.util.ArrayList;
import java.util.List;

import vn.renvinex.galleryapp.model.EPhoto;
import vn.renvinex.galleryapp.util.IConstant;

public class EDAO implements IConstant {
    /**
     * Connection written through by insert and clearAll; it is open only between the
     * getWritableDatabase call and the close at the end of insertMediaToDB, so insert works only
     * inside that window.
     */
    private EDbHelper dbHelper;
    private SQLiteDatabase database;

    public EDAO(Context context) {
        dbHelper = new EDbHelper(context);
    }

    /**
     * Maps one EPhoto onto the photos columns created by EDbHelper, one key per column, so these
     * names must match that schema exactly.
     */
    private void insert(EPhoto medium) {
        ContentValues values = new ContentValues();
        values.put("_id", medium.get_id());
        values.put("data", medium.getData());
        values.put("long_date_added", medium.getLongDateAdded());
        values.put("date_added", medium.getDateAdded());
        values.put("media_type", medium.getMediaType());
        values.put("mime_type", medium.getMimeType());
        values.put("size", medium.getSize());
        values.put("title", medium.getTitle());
        values.put("bucket_id", medium.getBucketID());
        values.put("duration", medium.getDuration());

        // clearAll empties the table first and MediaStore ids are unique, so rows do not collide
        // on the _id primary key.
        database.insert("photos", null, values);
    }

    public void insertMediaToDB(Context context) {
        Log.e("TAG", "insertMediaToDB: ");
        // Opened before clearAll and the insert loop, both of which write through this field.
        database = dbHelper.getWritableDatabase();

        // Every call rebuilds the table from scratch, so entries removed from MediaStore since the
        // last run disappear here too.
        clearAll();

        Uri collection;
        String[] projection;
        // Android 10 (Q) and later read the primary external volume by name; older versions use
        // the generic external volume. Both branches request the same nine columns, and the cursor
        // reads below depend on that order by index.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            projection = new String[]{
                    FileColumns._ID,
                    FileColumns.DATA,
                    FileColumns.DATE_ADDED,
                    FileColumns.MEDIA_TYPE,
                    FileColumns.MIME_TYPE,
                    FileColumns.SIZE,
                    FileColumns.TITLE,
                    FileColumns.BUCKET_ID,
                    FileColumns.DURATION
            };
        } else {
            collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
            projection = new String[]{
                    FileColumns._ID,
                    FileColumns.DATA,
                    FileColumns.DATE_ADDED,
                    FileColumns.MEDIA_TYPE,
                    FileColumns.MIME_TYPE,
                    FileColumns.SIZE,
                    FileColumns.TITLE,
                    FileColumns.BUCKET_ID,
                    FileColumns.DURATION
            };
        }


        // Condition : MEDIA_TYPE = PHOTO OR VIDEO
        String selection = FileColumns.MEDIA_TYPE + "=" + FileColumns.MEDIA_TYPE_IMAGE
                + " OR " +
                FileColumns.MEDIA_TYPE + "=" + FileColumns.MEDIA_TYPE_VIDEO;

        // Sort order. It's sorted by date ascending
        String sortOrder = FileColumns.DATE_ADDED + " ASC";

        CursorLoader cursorLoader = new CursorLoader(
                context,
                collection,
                projection,
                selection,
                null, // Selection args (none).
                sortOrder // Sort order.
        );

        // loadInBackground runs the query on the calling thread and may return null; in that case
        // nothing is inserted and the table stays empty.
        Cursor cursor = cursorLoader.loadInBackground();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(projection[0]));
                String data = cursor.getString(cursor.getColumnIndex(projection[1]));
                // DATE_ADDED is in seconds since the epoch; the formatted dateAdded is stored as
                // an empty string.
                long longDateAdded = cursor.getLong(cursor.getColumnIndex(projection[2]));
                String dateAdded = "";
                int mediaType = cursor.getInt(cursor.getColumnIndex(projection[3]));
                String mimeType = cursor.getString(cursor.getColumnIndex(projection[4]));
                long size = cursor.getLong(cursor.getColumnIndex(projection[5]));
                String title = cursor.getString(cursor.getColumnIndex(projection[6]));
                String bucket_id = cursor.getString(cursor.getColumnIndex(projection[7]));
                long duration = cursor.getLong(cursor.getColumnIndex(projection[8]));


                EPhoto medium = new EPhoto(id, data, longDateAdded, dateAdded, mediaType, mimeType, size, title, bucket_id, duration);

                insert(medium);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        database.close();
    }

    /**
     * Reopens the writable database (the helper returns the already open instance if there is one)
     * and deletes every row of photos, leaving photos_deleted untouched.
     */
    private void clearAll() {
        database = dbHelper.getWritableDatabase();

        database.execSQL("DELETE FROM photos");
    }

    /**
     * Returns images and videos whose MediaStore id exceeds lastID. With lastID 0 every image and
     * video qualifies; with lastID equal to getMaxId's result the list is empty until new media
     * arrive. The local photos table is neither read nor written.
     */
    public List<EPhoto> getMediaCameraTaken(Context context, long lastID) {
        database = dbHelper.getWritableDatabase();

        List<EPhoto> photos = new ArrayList<>();

        Uri collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
        String[] projection = new String[]{
                FileColumns._ID,
                FileColumns.DATA,
                FileColumns.DATE_ADDED,
                FileColumns.MEDIA_TYPE,
                FileColumns.MIME_TYPE,
                FileColumns.SIZE,
                FileColumns.TITLE,
                FileColumns.BUCKET_ID,
                FileColumns.DURATION
        };

        // Condition : MEDIA_TYPE = PHOTO OR VIDEO, newer than lastID
        String selection = "(" + FileColumns.MEDIA_TYPE + "=" + FileColumns.MEDIA_TYPE_IMAGE
                + " OR " +
                FileColumns.MEDIA_TYPE + "=" + FileColumns.MEDIA_TYPE_VIDEO + ")" + " AND " + FileColumns._ID + ">" + lastID;

        // The parentheses in the selection matter: AND binds tighter than OR in SQL, so without
        // them the id filter would apply only to videos and every image would come back. A null
        // sort order leaves the order to the provider.
        String sortOrder = null;

        CursorLoader cursorLoader = new CursorLoader(
                context,
                collection,
                projection,
                selection,
                null, // Selection args (none).
                sortOrder // Sort order.
        );

        // A null cursor or one with no rows yields an empty list.
        Cursor cursor = cursorLoader.loadInBackground();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(projection[0]));
                String data = cursor.getString(cursor.getColumnIndex(projection[1]));
                long longDateAdded = cursor.getLong(cursor.getColumnIndex(projection[2]));
                String dateAdded = "";
                int mediaType = cursor.getInt(cursor.getColumnIndex(projection[3]));
                String mimeType = cursor.getString(cursor.getColumnIndex(projection[4]));
                long size = cursor.getLong(cursor.getColumnIndex(projection[5]));
                String title = cursor.getString(cursor.getColumnIndex(projection[6]));
                String bucket_id = cursor.getString(cursor.getColumnIndex(projection[7]));
                long duration = cursor.getLong(cursor.getColumnIndex(projection[8]));


                EPhoto medium = new EPhoto(id, data, longDateAdded, dateAdded, mediaType, mimeType, size, title, bucket_id, duration);

                Log.e("TAG", "getMediaCameraTaken: " + id);
                Log.e("TAG", "getMediaCameraTaken: " + data);

                photos.add(medium);
            }
        }

        if (cursor != null) {
            Log.e("TAG", "getMediaCameraTaken: " + cursor.getCount());
            cursor.close();
        }

        database.close();

        return photos;
    }

    /**
     * Finds the largest id among images and videos by sorting ids descending and reading only the
     * first row; for example, ids 3, 7 and 12 give 12. It returns 0 when no row matches or the
     * query yields null, and as lastID that value makes getMediaCameraTaken return every image and
     * video. It does not touch the local database.
     */
    public long getMaxId(Context context) {

        Uri collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
        String[] projection = new String[]{
                FileColumns._ID
        };

        // Condition : MEDIA_TYPE = PHOTO OR VIDEO
        String selection = "(" + FileColumns.MEDIA_TYPE + "=" + FileColumns.MEDIA_TYPE_IMAGE
                + " OR " +
                FileColumns.MEDIA_TYPE + "=" + FileColumns.MEDIA_TYPE_VIDEO + ")";

        // Sort order. It's sorted by id descending
        String sortOrder = FileColumns._ID + " DESC";

        CursorLoader cursorLoader = new CursorLoader(
                context,
                collection,
                projection,
                selection,
                null, // Selection args (none).
                sortOrder // Sort order.
        );

        Cursor cursor = cursorLoader.loadInBackground();

        long max = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                max = cursor.getLong(cursor.getColumnIndex(projection[0]));
            }

            Log.e("TAG", "getMaxId: " + max);
        }

        if (cursor != null) {
            cursor.close();
        }

        return max;

    }

}
