// Stand-in for the photo filters library, which no registry serves here: brightness, -100..100
// added to each channel (0 changes nothing).
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubFilter implements SubFilter {
    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        int[] pixels = NativeImageProcessor.getPixels(inputImage);
        NativeImageProcessor.doBrightness(pixels, brightness);
        return NativeImageProcessor.setPixels(inputImage, pixels);
    }
}
