/*
 * Stores recycle-bin entries in the photos_deleted SQLite table, reached through EDbHelper.
 * moveToRecycleBin inserts one row per PhotoDeleted, deleteFromRecycleBin removes rows by _id, and
 * getPhotosDeleted rebuilds every row into a PhotoDeleted. Each method opens the database, does
 * its one operation and closes it again. In between, the handle is kept in the shared database
 * field.
 */
package vn.renvinex.galleryapp.recentlydeleted;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import vn.renvinex.galleryapp.edatabase.EDbHelper;
import vn.renvinex.galleryapp.util.IConstant;

public class RecentlyDeletedDAO implements IConstant {
    private EDbHelper dbHelper;
    private SQLiteDatabase database;

    public RecentlyDeletedDAO(Context context) {
        dbHelper = new EDbHelper(context);
    }

    /**
     * The column names written here must match the ones getPhotosDeleted reads back.
     */
    public void moveToRecycleBin(PhotoDeleted ePhotoDeleted) {
        database = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", ePhotoDeleted.get_id());
        contentValues.put("data", ePhotoDeleted.getData());
        contentValues.put("new_data", ePhotoDeleted.getNewData());
        contentValues.put("time_deleted", ePhotoDeleted.getTimeDeleted());
        contentValues.put("date_added", ePhotoDeleted.getDateAdded());
        contentValues.put("long_date_added", ePhotoDeleted.getLongDateAdded());
        contentValues.put("media_type", ePhotoDeleted.getMediaType());
        contentValues.put("mime_type", ePhotoDeleted.getMimeType());
        contentValues.put("size", ePhotoDeleted.getSize());
        contentValues.put("title", ePhotoDeleted.getTitle());
        contentValues.put("bucket_id", ePhotoDeleted.getBucketID());
        contentValues.put("duration", ePhotoDeleted.getDuration());
        database.insert("photos_deleted", null, contentValues);
        database.close();
    }

    public void deleteFromRecycleBin(PhotoDeleted ePhotoDeleted) {
        database = dbHelper.getWritableDatabase();
        // Removes every row whose _id matches, and changes nothing when none does. The id is bound
        // as an argument rather than placed in the SQL text.
        database.delete("photos_deleted", "_id=?",
                new String[]{ePhotoDeleted.get_id()});
        database.close();
    }

    public List<PhotoDeleted> getPhotosDeleted() {
        database = dbHelper.getReadableDatabase();
        List<PhotoDeleted> photosDeleted = new ArrayList<>();
        // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
        Cursor cursor = database.rawQuery("SELECT * FROM photos_deleted", null);

        // moveToFirst is false for an empty table, which leaves the list empty.
        if (cursor.moveToFirst()) {
            do {
                // Columns are looked up by name, so the table's column order does not matter.
                String _id = cursor.getString(cursor.getColumnIndex("_id"));
                String data = cursor.getString(cursor.getColumnIndex("data"));
                String newData = cursor.getString(cursor.getColumnIndex("new_data"));
                long longDateAdded = cursor.getLong(cursor.getColumnIndex("long_date_added"));
                String dateAdded = cursor.getString(cursor.getColumnIndex("date_added"));
                String timeDeleted = cursor.getString(cursor.getColumnIndex("time_deleted"));
                int mediaType = cursor.getInt(cursor.getColumnIndex("media_type"));
                String mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
                long size = cursor.getLong(cursor.getColumnIndex("size"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String bucketID = cursor.getString(cursor.getColumnIndex("bucket_id"));
                long duration = cursor.getLong(cursor.getColumnIndex("duration"));

                // The arguments follow the PhotoDeleted constructor's order. Swapping two String
                // arguments would still compile but put the values in the wrong fields.
                photosDeleted.add(new PhotoDeleted(
                        _id, data, newData, longDateAdded, dateAdded, timeDeleted,
                        mediaType, mimeType, size, title, bucketID, duration
                ));
            } while (cursor.moveToNext());
        }

        // The cursor is closed before the database it reads from.
        cursor.close();
        database.close();

        return photosDeleted;
    }
}
