// Stand-in for the photo filters library, which no registry serves here: a few named filters
// built from its brightness, contrast and saturation sub-filters.
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out four fixed filters built only from brightness, contrast and saturation steps and
 * ignores the context, whereas the library's pack returns a much longer list.
 */
public final class FilterPack {

    private FilterPack() {
    }

    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        filters.add(filter("Bright", 40, 1.1f, 1.1f));
        filters.add(filter("Vivid", 0, 1.3f, 1.7f));
        filters.add(filter("Mono", 0, 1.2f, 0f));
        filters.add(filter("Fade", 30, 0.8f, 0.6f));
        return filters;
    }

    private static Filter filter(String name, int brightness, float contrast, float saturation) {
        Filter filter = new Filter(name);
        filter.addSubFilter(new BrightnessSubFilter(brightness));
        filter.addSubFilter(new ContrastSubFilter(contrast));
        filter.addSubFilter(new SaturationSubfilter(saturation));
        return filter;
    }
}
