/*
 * Lets a UnifiedNativeAd sit in a list typed by EAlbum, by subclassing EAlbum and holding the ad.
 * The no-argument constructor leaves the ad null until setUnifiedNativeAd is called.
 */
package vn.renvinex.galleryapp.model;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class NativeAds extends EAlbum {
    private UnifiedNativeAd unifiedNativeAd;

    public NativeAds() {

    }

    public NativeAds(UnifiedNativeAd unifiedNativeAd) {
        this.unifiedNativeAd = unifiedNativeAd;
    }

    public UnifiedNativeAd getUnifiedNativeAd() {
        return unifiedNativeAd;
    }

    public void setUnifiedNativeAd(UnifiedNativeAd unifiedNativeAd) {
        this.unifiedNativeAd = unifiedNativeAd;
    }
}
