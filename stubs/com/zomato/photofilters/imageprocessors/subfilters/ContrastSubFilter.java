// Stand-in for the photo filters library, which no registry serves here: contrast, a factor on
// each channel's distance from mid-grey (1 changes nothing).
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubFilter implements SubFilter {
    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        int[] pixels = NativeImageProcessor.getPixels(inputImage);
        NativeImageProcessor.doContrast(pixels, contrast);
        return NativeImageProcessor.setPixels(inputImage, pixels);
    }
}
