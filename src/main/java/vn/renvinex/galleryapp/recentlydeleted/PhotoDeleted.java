package vn.renvinex.galleryapp.recentlydeleted;

import vn.renvinex.galleryapp.model.EPhoto;

/**
 * A media item in the recycle bin: data is its original path, newData the copy in the bin and
 * timeDeleted the epoch milliseconds of the deletion, as a string.
 */
public class PhotoDeleted extends EPhoto {
    private String newData;
    private String timeDeleted;

    public PhotoDeleted() {

    }

    public PhotoDeleted(String _id, String data, String newData, long longDateAdded, String dateAdded,
                        String timeDeleted, int mediaType, String mimeType, long size, String title,
                        String bucketID, long duration) {
        super(_id, data, longDateAdded, dateAdded, mediaType, mimeType, size, title, bucketID, duration);
        this.newData = newData;
        this.timeDeleted = timeDeleted;
    }

    public String getNewData() {
        return newData;
    }

    public String getTimeDeleted() {
        return timeDeleted;
    }
}
