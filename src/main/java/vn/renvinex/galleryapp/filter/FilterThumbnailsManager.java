package vn.renvinex.galleryapp.filter;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects thumbnails with their filters and renders each thumbnail through its own filter.
 */
public class FilterThumbnailsManager {
    private List<EFilter> thumbs = new ArrayList<>();

    public void clearThumbs() {
        thumbs.clear();
    }

    public void addThumb(EFilter thumb) {
        thumbs.add(thumb);
    }

    /**
     * Each filter works on its own copy, so the shared source thumbnail stays unfiltered.
     */
    public List<EFilter> processThumbs() {
        List<EFilter> processed = new ArrayList<>();
        for (EFilter thumb : thumbs) {
            Bitmap copy = thumb.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
            processed.add(new EFilter(thumb.getFilter().processFilter(copy), thumb.getFilter()));
        }
        return processed;
    }
}
