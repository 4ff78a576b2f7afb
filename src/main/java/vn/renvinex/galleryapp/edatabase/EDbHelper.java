/*
 * Creates and versions the local SQLite file that holds a photos table and a photos_deleted table;
 * photos_deleted has the same columns plus new_data and time_deleted. EDAO writes the photos table
 * through this helper.
 */
package vn.renvinex.galleryapp.edatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import vn.renvinex.galleryapp.util.IConstant;

public class EDbHelper extends SQLiteOpenHelper implements IConstant {

    private static final String DATABASE_NAME = "gallery.db";
    /**
     * Raising this number makes onUpgrade drop both tables and recreate them, discarding every
     * stored row.
     */
    private static final int DATABASE_VERSION = 1;

    public EDbHelper(@Nullable Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // EDAO.insert fills every column of photos; _id holds the MediaStore id as text.
        db.execSQL("CREATE TABLE photos(_id TEXT PRIMARY KEY, data TEXT, long_date_added NUMBER, date_added TEXT, media_type NUMBER, mime_type TEXT, size NUMBER, title TEXT, bucket_id TEXT, duration NUMBER)");
        db.execSQL("CREATE TABLE photos_deleted(_id TEXT PRIMARY KEY, data TEXT, new_data TEXT, time_deleted TEXT, long_date_added NUMBER, date_added TEXT, media_type NUMBER, mime_type TEXT, size NUMBER, title TEXT, bucket_id TEXT, duration NUMBER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS photos");
        db.execSQL("DROP TABLE IF EXISTS photos_deleted");
        onCreate(db);
    }
}
