/*
 * Holds the database file name, the table and column names, and the CREATE TABLE statements for a
 * photos table and a photos_deleted table. The deleted table repeats every photos column and adds
 * new_data and time_deleted. Both tables key rows by a text _id. Building the statements from the
 * same constants keeps the schema and the queries on identical names.
 */
package vn.renvinex.galleryapp.util;

public interface IConstant {
    String DB_NAME = "gallery.db";
    String TABLE_PHOTOS = "photos";
    String TABLE_PHOTOS_DELETED = "photos_deleted";
    String _ID = "_id";
    String DATA = "data";
    String NEW_DATA = "new_data";
    String TIME_DELETED = "time_deleted";
    String LONG_DATE_ADDED = "long_date_added";
    String DATE_ADDED = "date_added";
    String MEDIA_TYPE = "media_type";
    String MIME_TYPE = "mime_type";
    String SIZE = "size";
    String TITLE = "title";
    String BUCKET_ID = "bucket_id";
    String DURATION = "duration";

    /**
     * SQLite gives columns declared NUMBER numeric affinity; date_added is kept as TEXT beside the
     * NUMBER long_date_added.
     */
    String CREATE_TABLE_PHOTOS = "CREATE TABLE " + TABLE_PHOTOS + "("
            + _ID + " TEXT PRIMARY KEY, "
            + DATA + " TEXT, "
            + LONG_DATE_ADDED + " NUMBER, "
            + DATE_ADDED + " TEXT, "
            + MEDIA_TYPE + " NUMBER, "
            + MIME_TYPE + " TEXT, "
            + SIZE + " NUMBER, "
            + TITLE + " TEXT, "
            + BUCKET_ID + " TEXT, "
            + DURATION + " NUMBER)";

    String CREATE_TABLE_PHOTOS_DELETED = "CREATE TABLE " + TABLE_PHOTOS_DELETED + "("
            + _ID + " TEXT PRIMARY KEY, "
            + DATA + " TEXT, "
            + NEW_DATA + " TEXT, "
            + TIME_DELETED + " TEXT, "
            + LONG_DATE_ADDED + " NUMBER, "
            + DATE_ADDED + " TEXT, "
            + MEDIA_TYPE + " NUMBER, "
            + MIME_TYPE + " TEXT, "
            + SIZE + " NUMBER, "
            + TITLE + " TEXT, "
            + BUCKET_ID + " TEXT, "
            + DURATION + " NUMBER)";

}
