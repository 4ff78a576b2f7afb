// Stand-in for the device's MediaStore (the system media provider, authority "media"), which a
// host without a device does not run: it indexes the images and videos under external storage
// into SQLite with MediaStore's column names and answers the files, images and video URIs.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MediaStoreProvider extends ContentProvider {
    private static final Map<String, String> MIME = new HashMap<>();

    static {
        String[] pairs = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png",
                "gif", "image/gif", "bmp", "image/bmp", "webp", "image/webp", "heic", "image/heic",
                "heif", "image/heif", "mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp",
                "3gpp", "video/3gpp", "mkv", "video/x-matroska", "webm", "video/webm",
                "avi", "video/avi", "mov", "video/quicktime"};
        for (int i = 0; i < pairs.length; i += 2) MIME.put(pairs[i], pairs[i + 1]);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // No name: an in-memory database that lives as long as the provider.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " _data TEXT UNIQUE, date_added INTEGER, datetaken INTEGER,"
                        + " media_type INTEGER, mime_type TEXT, _size INTEGER, title TEXT,"
                        + " bucket_id INTEGER, bucket_display_name TEXT, duration INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** 1 for images/media, 3 for video/media, 0 for file. */
    private static int uriType(Uri uri) {
        List<String> s = uri.getPathSegments();
        String table = s.size() > 1 ? s.get(1) : "";
        return "images".equals(table) ? 1 : "video".equals(table) ? 3 : 0;
    }

    /** The row id the URI ends with, or -1. */
    private static long uriId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.parseLong(last) : -1;
    }

    private static SQLiteQueryBuilder builder(Uri uri) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("files");
        int type = uriType(uri);
        long id = uriId(uri);
        if (type != 0 && id >= 0) qb.appendWhere("media_type=" + type + " AND _id=" + id);
        else if (type != 0) qb.appendWhere("media_type=" + type);
        else if (id >= 0) qb.appendWhere("_id=" + id);
        return qb;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // This stub rescans external storage on every query, whereas the system MediaStore keeps
        // its index through its own media scanning.
        scan(db);
        return builder(uri).query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String path = values.getAsString("_data");
        long id = -1;
        if (path != null) {
            Cursor c = db.query("files", new String[]{"_id"}, "_data=?", new String[]{path},
                    null, null, null);
            if (c.moveToFirst()) id = c.getLong(0);
            c.close();
        }
        if (id < 0) {
            ContentValues row = path != null ? row(new File(path)) : new ContentValues();
            row.putAll(values);
            if (uriType(uri) != 0) row.put("media_type", uriType(uri));
            id = db.insert("files", null, row);
            if (id < 0) return null;
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return builder(uri).delete(helper.getWritableDatabase(), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update is ignored and 0 is returned, unlike the system provider, which writes the
        // values to the matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        if (uriId(uri) < 0) return null;
        Cursor c = query(uri, new String[]{"mime_type"}, null, null, null);
        String type = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return type;
    }

    /** Drops rows whose file is gone and adds the media files not indexed yet, oldest first. */
    private void scan(SQLiteDatabase db) {
        Set<String> known = new HashSet<>();
        List<String> gone = new ArrayList<>();
        Cursor c = db.query("files", new String[]{"_id", "_data"}, null, null, null, null, null);
        while (c.moveToNext()) {
            if (c.getString(1) != null && new File(c.getString(1)).isFile()) known.add(c.getString(1));
            else gone.add(c.getString(0));
        }
        c.close();
        for (String id : gone) db.delete("files", "_id=?", new String[]{id});
        List<File> found = new ArrayList<>();
        walk(Environment.getExternalStorageDirectory(), found);
        Collections.sort(found, (a, b) -> a.lastModified() != b.lastModified()
                ? Long.compare(a.lastModified(), b.lastModified()) : a.compareTo(b));
        for (File f : found) {
            if (!known.contains(f.getAbsolutePath())) db.insert("files", null, row(f));
        }
    }

    private static void walk(File dir, List<File> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) walk(f, out);
            else if (mediaType(f.getName()) != 0) out.add(f);
        }
    }

    private static String extension(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    private static int mediaType(String name) {
        String mime = MIME.get(extension(name));
        return mime == null ? 0 : mime.startsWith("image/") ? 1 : 3;
    }

    private static ContentValues row(File f) {
        f = f.getAbsoluteFile();
        String name = f.getName();
        String parent = f.getParent();
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("date_added", f.lastModified() / 1000);
        v.put("datetaken", f.lastModified());
        v.put("media_type", mediaType(name));
        v.put("mime_type", MIME.get(extension(name)));
        v.put("_size", f.length());
        v.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        v.put("bucket_id", parent.toLowerCase(Locale.ROOT).hashCode());
        v.put("bucket_display_name", new File(parent).getName());
        // Duration is always 0 here, whereas MediaStore records a video's length in milliseconds.
        v.put("duration", 0);
        return v;
    }
}
