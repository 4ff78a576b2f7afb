/*
 * Holds the compile-time ad defaults: the master SHOW_AD switch, the fallback ad unit ids that
 * FluConfigPref returns when nothing is stored, and TIME_LOAD_ADs, the default interstitial
 * cooldown in seconds.
 */
package vn.renvinex.galleryapp.ads;

public class EConfig {
    static final String ADS_INTER_ID_TEST = "ca-app-pub-3940256099942544/1033173712";
    /**
     * This field is not final, so changing it at runtime turns off every ad format that EAds
     * checks.
     */
    static boolean SHOW_AD = true;
    static final String ADS_INTER_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    static final String ADS_BANNER_ID = "YOUR_BANNER_AD_UNIT_ID";
    static final String ADS_BANNER_LEAVE_APP_ID = "YOUR_BANNER_LEAVE_APP_AD_UNIT_ID";
    public static final String ADS_NATIVE_ID = "YOUR_NATIVE_AD_UNIT_ID";
    public static final String ADS_NATIVE_ID_TEST = "ca-app-pub-3940256099942544/2247696110";
    static final String ADS_BANNER_ID_TEST = "ca-app-pub-3940256099942544/6300978111";
    public static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";
    static final int TIME_LOAD_ADs = 30;
}
