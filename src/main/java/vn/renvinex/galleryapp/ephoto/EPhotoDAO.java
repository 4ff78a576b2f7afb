/*
 * Stores and reads media records in a local SQLite table named photos, through a helper built from
 * the context. Each public method opens a database from the helper, runs one insert, delete or
 * query, turns the rows into EPhoto or EAlbum objects, and closes the database before returning.
 * Every method reassigns the shared database field, including getQuantity, which getAlbums calls
 * once per album row while its own cursor is still open. Reads look columns up by name, so the
 * keys written in insert and the names read back must stay in step.
 */
package vn.renvinex.galleryapp.ephoto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import vn.renvinex.galleryapp.edatabase.EDbHelper;
import vn.renvinex.galleryapp.model.EAlbum;
import vn.renvinex.galleryapp.model.EPhoto;
import vn.renvinex.galleryapp.util.IConstant;

public class EPhotoDAO implements IConstant {

	private EDbHelper dbHelper;
	/**
	 * Holds whichever database the latest call opened; getAlbums relies on it being open again
	 * after each nested getQuantity call.
	 */
	private SQLiteDatabase database;

	/**
	 * Only builds the helper; no database is opened until a method runs.
	 */
	public EPhotoDAO(Context context) {
		dbHelper = new EDbHelper(context);
	}

	public void insert(EPhoto photo) {
		database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// These keys are the column names the read methods look up, so a renamed key must be
		// renamed there too; _id is the value delete and getPhotoEdited match on.
		values.put("_id", photo.get_id());
		values.put("data", photo.getData());
		values.put("long_date_added", photo.getLongDateAdded());
		values.put("date_added", photo.getDateAdded());
		values.put("media_type", photo.getMediaType());
		values.put("mime_type", photo.getMimeType());
		values.put("size", photo.getSize());
		values.put("title", photo.getTitle());
		values.put("bucket_id", photo.getBucketID());
		values.put("duration", photo.getDuration());
		database.insert("photos", null, values);
		database.close();
	}

	public void delete(EPhoto photo) {
		database = dbHelper.getWritableDatabase();
		
		// Matches by _id through a bound argument, so every row with that id is removed; with no
		// match nothing changes.
		database.delete("photos", "_id" + "=?",
				new String[] { photo.get_id() });
		dbHelper.close();
	}

	public List<EAlbum> getAlbums() {
		database = dbHelper.getReadableDatabase();
		List<EAlbum> albums = new ArrayList<>();
		// Returns one row per bucket_id; SQLite takes the ungrouped columns from one row of each
		// group, and ORDER BY then sorts the groups by that row's long_date_added, newest first.
		String query = "SELECT * FROM photos" +
				" GROUP BY bucket_id" +
				" " + " ORDER BY long_date_added DESC";
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				EAlbum e = new EAlbum();
				String id = cursor.getString(cursor
						.getColumnIndex("bucket_id"));

				e.setId(id);
				
				// The name is also filled from bucket_id, so id and name hold the same string.
				e.setName(cursor.getString(cursor.getColumnIndex(
						"bucket_id")));
				
				e.setDateTaken(cursor.getString(cursor.getColumnIndex(
						"long_date_added")));
				
				String thumbnails = cursor.getString(cursor
						.getColumnIndex("data"));
				e.setThumbnail(thumbnails);

				// Runs a second query for each album while this cursor is still open.
				int quantity = getQuantity(id);
				e.setQuantity(quantity);

				// Keeps everything up to and including the last slash, so /sdcard/DCIM/a.jpg gives
				// /sdcard/DCIM/; with no slash, lastIndexOf returns -1 and the path is empty.
				e.setPath(thumbnails.substring(0, thumbnails.lastIndexOf("/")+1));
				
				albums.add(e);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return albums;
	}

	private int getQuantity(String albumID) {
		database = dbHelper.getReadableDatabase();
		int quantity = 0;
		// Counts rows whose bucket_id equals the bound argument; when none match, COUNT still
		// returns one row holding 0.
		String query = "SELECT COUNT(*) FROM photos " + "WHERE "
				+ "bucket_id " + "== ?";
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(albumID) });
		if (cursor.moveToFirst()) {
			quantity = cursor.getInt(0);
		}
		cursor.close();
		// The database stays open: getAlbums is still reading its cursor and closes it.
		
		return quantity;
	}

	public List<EPhoto> getAllMedia() {
		database = dbHelper.getReadableDatabase();
		List<EPhoto> photos = new ArrayList<>();
		// Sorted by the numeric date column, newest first; each row is copied into an EPhoto field
		// by field.
		String query = "SELECT * FROM photos" +
				" ORDER BY long_date_added DESC";
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				EPhoto e = new EPhoto();
				e.set_id(cursor.getString(cursor
						.getColumnIndex("_id")));

				e.setData(cursor.getString(cursor
						.getColumnIndex("data")));
				
				e.setLongDateAdded(cursor.getLong(cursor
						.getColumnIndex("long_date_added")));
				e.setDateAdded(cursor.getString(cursor
						.getColumnIndex("date_added")));

				e.setMediaType(cursor.getInt(cursor
						.getColumnIndex("media_type")));

				e.setMimeType(cursor.getString(cursor
						.getColumnIndex("mime_type")));
				
				e.setSize(cursor.getLong(cursor
						.getColumnIndex("size")));
				
				e.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				
				e.setBucketID(cursor.getString(cursor
						.getColumnIndex("bucket_id")));
				
				e.setDuration(cursor.getLong(cursor
						.getColumnIndex("duration")));

				photos.add(e);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return photos;
	}
	
	public List<EPhoto> getNewMedia(int limit) {
		database = dbHelper.getReadableDatabase();
		List<EPhoto> photos = new ArrayList<>();
		// ROWID descending puts the most recently inserted rows first, whatever the date columns
		// hold; limit is joined into the SQL text, and SQLite treats a negative limit as no limit.
		String query = "SELECT * FROM photos" +
				" ORDER BY ROWID DESC LIMIT " + limit;
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				EPhoto e = new EPhoto();
				e.set_id(cursor.getString(cursor
						.getColumnIndex("_id")));

				e.setData(cursor.getString(cursor
						.getColumnIndex("data")));
				
				e.setLongDateAdded(cursor.getLong(cursor
						.getColumnIndex("long_date_added")));
				e.setDateAdded(cursor.getString(cursor
						.getColumnIndex("date_added")));

				e.setMediaType(cursor.getInt(cursor
						.getColumnIndex("media_type")));

				e.setMimeType(cursor.getString(cursor
						.getColumnIndex("mime_type")));
				
				e.setSize(cursor.getLong(cursor
						.getColumnIndex("size")));
				
				e.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				
				e.setBucketID(cursor.getString(cursor
						.getColumnIndex("bucket_id")));
				
				e.setDuration(cursor.getLong(cursor
						.getColumnIndex("duration")));

				photos.add(e);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return photos;
	}
	
	/**
	 * Returns the first row whose _id matches, or null when none does.
	 */
	public EPhoto getPhotoEdited(String id){
		database = dbHelper.getReadableDatabase();
		EPhoto photo = null;
		String query = "SELECT * FROM photos " + "WHERE "
				+ "_id " + "== ?";
		
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(id) });
		if (cursor.moveToFirst()) {
			photo = new EPhoto();
			photo.set_id(cursor.getString(cursor
					.getColumnIndex("_id")));

			photo.setData(cursor.getString(cursor
					.getColumnIndex("data")));
			
			photo.setLongDateAdded(cursor.getLong(cursor
					.getColumnIndex("long_date_added")));
			photo.setDateAdded(cursor.getString(cursor
					.getColumnIndex("date_added")));

			photo.setMediaType(cursor.getInt(cursor
					.getColumnIndex("media_type")));

			photo.setMimeType(cursor.getString(cursor
					.getColumnIndex("mime_type")));
			
			photo.setSize(cursor.getLong(cursor
					.getColumnIndex("size")));
			
			photo.setTitle(cursor.getString(cursor
					.getColumnIndex("title")));
			
			photo.setBucketID(cursor.getString(cursor
					.getColumnIndex("bucket_id")));
			
			photo.setDuration(cursor.getLong(cursor
					.getColumnIndex("duration")));

		}
		cursor.close();
		database.close();
		return photo;
	}
}
