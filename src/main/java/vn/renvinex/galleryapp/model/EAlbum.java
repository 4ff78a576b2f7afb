/*
 * Mutable data holder for one album row. It is filled either through the full constructor or
 * through the empty constructor plus setters, and it does no parsing or checking of its values.
 */
package vn.renvinex.galleryapp.model;

/**
 * One album (a media folder). quantity is -1 for the "New Album..." and "Recently deleted" rows.
 */
public class EAlbum {
    /**
     * id, dateTaken, thumbnail and path are kept as plain strings exactly as given.
     */
    private String id;
    private String name;
    private String dateTaken;
    private String thumbnail;
    /**
     * Check for -1 before displaying this as a count, since the special rows carry it.
     */
    private int quantity;
    private String path;

    public EAlbum() {

    }

    public EAlbum(String id, String name, String dateTaken, String thumbnail, int quantity, String path) {
        this.id = id;
        this.name = name;
        this.dateTaken = dateTaken;
        this.thumbnail = thumbnail;
        this.quantity = quantity;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
