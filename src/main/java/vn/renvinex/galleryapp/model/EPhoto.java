/*
 * Holds the metadata of one media item (id, path, two date values, media and MIME type, size,
 * title, bucket id and duration) as a mutable bean that Android components can pass to each other
 * as a Parcelable. An instance is built empty, from a title alone, from all ten values, as a
 * field-by-field copy of another instance, or from a Parcel. writeToParcel and the Parcel
 * constructor must walk the fields in the same order, or a round trip does not restore them.
 * Values are stored as given and are not checked.
 */
package vn.renvinex.galleryapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class EPhoto implements Parcelable {

    private String _id;
    private String data;
    private long longDateAdded;
    private String dateAdded;
    private int mediaType;
    private String mimeType;
    private long size;
    private String title;
    private String bucketID;
    private long duration;

    /**
     * Leaves every String field null and every numeric field 0; callers fill it in through the
     * setters.
     */
    public EPhoto() {

    }

    /**
     * Only the title is set; the other fields keep their defaults of null or 0.
     */
    public EPhoto(String title) {
        this.title = title;
    }

    public EPhoto(String _id, String data, long longDateAdded, String dateAdded,
                  int mediaType, String mimeType, long size, String title, String bucketID, long duration) {
        this._id = _id;
        this.data = data;
        this.longDateAdded = longDateAdded;
        this.dateAdded = dateAdded;
        this.mediaType = mediaType;
        this.mimeType = mimeType;
        this.size = size;
        this.title = title;
        this.bucketID = bucketID;
        this.duration = duration;
    }

    /**
     * Copies all ten fields through the source's getters, so the source must be non-null. The
     * String fields end up shared with the source, which is harmless because Strings are
     * immutable.
     */
    public EPhoto(EPhoto ePhoto) {
        this._id = ePhoto.get_id();
        this.data = ePhoto.getData();
        this.longDateAdded = ePhoto.getLongDateAdded();
        this.dateAdded = ePhoto.getDateAdded();
        this.mediaType = ePhoto.getMediaType();
        this.mimeType = ePhoto.getMimeType();
        this.size = ePhoto.getSize();
        this.title = ePhoto.getTitle();
        this.bucketID = ePhoto.getBucketID();
        this.duration = ePhoto.getDuration();
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them: _id, data, longDateAdded,
     * dateAdded, mediaType, mimeType, size, title, bucketID, duration. A field added, removed or
     * moved on one side must be changed the same way on the other, or every later value is read
     * from the wrong slot.
     */
    protected EPhoto(Parcel in) {
        _id = in.readString();
        data = in.readString();
        longDateAdded = in.readLong();
        dateAdded = in.readString();
        mediaType = in.readInt();
        mimeType = in.readString();
        size = in.readLong();
        title = in.readString();
        bucketID = in.readString();
        duration = in.readLong();
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getLongDateAdded() {
        return longDateAdded;
    }

    public void setLongDateAdded(long longDateAdded) {
        this.longDateAdded = longDateAdded;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBucketID() {
        return bucketID;
    }

    public void setBucketID(String bucketID) {
        this.bucketID = bucketID;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(data);
        dest.writeLong(longDateAdded);
        dest.writeString(dateAdded);
        dest.writeInt(mediaType);
        dest.writeString(mimeType);
        dest.writeLong(size);
        dest.writeString(title);
        dest.writeString(bucketID);
        dest.writeLong(duration);
    }

    /**
     * Parcelable requires this public static field. createFromParcel hands the Parcel to the
     * protected constructor, and newArray returns an array of nulls of the requested length.
     */
    public static final Creator<EPhoto> CREATOR = new Creator<EPhoto>() {
        @Override
        public EPhoto createFromParcel(Parcel in) {
            return new EPhoto(in);
        }

        @Override
        public EPhoto[] newArray(int size) {
            return new EPhoto[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the flattened object carries no special contents such as file descriptors.
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        // Lists every field except dateAdded, in a fixed order, for logging.
        return "_id: " + _id + " data: " + data + " longDateAdded: " + longDateAdded + " mediaType: " + mediaType
                + " mimeType: " + mimeType + " size: " + size + " title: " + title + " bucketID: " + bucketID + " duration: " + duration;
    }
}
