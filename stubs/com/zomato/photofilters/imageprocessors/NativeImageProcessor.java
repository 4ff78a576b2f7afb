// Stand-in for the photo filters library, which no registry serves here: the pixel loops are C
// (stubs/native/NativeImageProcessor.c, built into libNativeImageProcessor.so). Each changes the
// ARGB pixels in place and keeps alpha.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public final class NativeImageProcessor {
    static {
        // Already loaded by the app in the same class loader, this is a no-op.
        System.loadLibrary("NativeImageProcessor");
    }

    private NativeImageProcessor() {
    }

    /** Adds value (-100..100) to each colour channel. */
    public static native void doBrightness(int[] pixels, int value);

    /** Scales each channel's distance from mid-grey by value (1 leaves it alone). */
    public static native void doContrast(int[] pixels, float value);

    /** Scales each channel's distance from the pixel's grey by level (0 grey, 1 unchanged). */
    public static native void doSaturation(int[] pixels, float level);

    public static int[] getPixels(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    public static Bitmap setPixels(Bitmap bitmap, int[] pixels) {
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return bitmap;
    }
}
