// Stand-in for the ad size of Google's mobile ads SDK (a service not reachable here): a width and
// height in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A full-width banner about an eighth of the width high, at least 50 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, width / 8));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
