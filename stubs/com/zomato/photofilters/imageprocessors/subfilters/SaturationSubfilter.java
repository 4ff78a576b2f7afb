// Stand-in for the photo filters library, which no registry serves here: saturation, 0 grey to 3
// strong (1 changes nothing).
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubfilter implements SubFilter {
    private final float level;

    public SaturationSubfilter(float level) {
        this.level = level;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        int[] pixels = NativeImageProcessor.getPixels(inputImage);
        NativeImageProcessor.doSaturation(pixels, level);
        return NativeImageProcessor.setPixels(inputImage, pixels);
    }
}
