/*
 * Pairs a preview bitmap with a photofilters Filter; FilterThumbnailsManager reads both to render
 * each filtered thumbnail.
 */
package vn.renvinex.galleryapp.filter;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * A filter with its preview thumbnail.
 */
public class EFilter {
    private Bitmap bitmap;
    private Filter filter;

    public EFilter(Bitmap bitmap, Filter filter) {
        this.bitmap = bitmap;
        this.filter = filter;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Filter getFilter() {
        return filter;
    }
}
