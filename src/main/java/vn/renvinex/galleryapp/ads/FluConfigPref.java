/*
 * Stores remote ad settings in the app-private SharedPreferences file "iPhotoPrefs", reached
 * through App.getApp(). FlurryLoader writes each value through the setters after a config fetch,
 * and EAds reads them through the getters before each load. FlurryLoader also uses each key string
 * as the remote config parameter name, so renaming a key changes both the stored and the fetched
 * setting. Getters fall back to EConfig defaults, and to 1 for show flags, when nothing has been
 * stored yet.
 */
package vn.renvinex.galleryapp.ads;

import android.content.Context;
import android.content.SharedPreferences;

import vn.renvinex.galleryapp.App;

public class FluConfigPref {
    /**
     * The show flags are ints, and EAds treats only 1 as on.
     */
    public static final String SHOW_BANNER = "show_banner";
    public static final String SHOW_INTER  = "show_inter";
    public static final String SHOW_NATIVE = "show_native";
    public static final String INTER_DELAY = "inter_delay";
    public static final String BANNER_ID = "banner_id";
    public static final String INTER_ID = "inter_id";
    public static final String NATIVE_ID = "native_id";

    /**
     * These keys hold the settings for the leave-app medium-rectangle banner that
     * initExitBannerAds reads.
     */
    public static final String S_SHOW_BANNER = "show_banner_leave_app";
    public static final String S_BANNER_ID = "banner_leave_app";

    /**
     * Chooses the typed editor method from the runtime type of value. Values of any other type,
     * including null, are not written. apply saves to disk asynchronously.
     */
    private static <T> void put(String key, T value){
        SharedPreferences sharedPreferences = App.getApp().getSharedPreferences("iPhotoPrefs", Context.MODE_PRIVATE);
        if (value instanceof String)
            sharedPreferences.edit().putString(key, (String) value).apply();
        else if (value instanceof Integer)
            sharedPreferences.edit().putInt(key, (Integer) value).apply();
        else if (value instanceof Long)
            sharedPreferences.edit().putLong(key, (Long) value).apply();
        else if (value instanceof Boolean)
            sharedPreferences.edit().putBoolean(key, (Boolean) value).apply();
        else if (value instanceof  Float)
            sharedPreferences.edit().putFloat(key, (Float) value).apply();
    }

    public static int getShowBanner() {
        SharedPreferences preferences = App.getApp().getSharedPreferences("iPhotoPrefs", Context.MODE_PRIVATE);
        return preferences.getInt(SHOW_BANNER, 1);
    }

    public static void setShowBanner(int showBanner) {
        put(SHOW_BANNER, showBanner);
    }

    public static int getShowInter() {
        SharedPreferences preferences = App.getApp().getSharedPreferences("iPhotoPrefs", Context.MODE_PRIVATE);
        return preferences.getInt(SHOW_INTER, 1);
    }

    public static void setShowInter(int showInter) {
        put(SHOW_INTER, showInter);
    }

    public static int getShowNative() {
        SharedPreferences preferences = App.getApp().getSharedPreferences("iPhotoPrefs", Context.MODE_PRIVATE);
        return preferences.getInt(SHOW_NATIVE, 1);
    }

    public static void setShowNative(int showNative) {
        put(SHOW_NATIVE, showNative);
    }

    /**
     * The delay is in seconds; EAds multiplies it by 1000.
     */
    public static int getInterDelay() {
        SharedPreferences preferences = App.getApp().getSharedPreferences("iPhotoPrefs", Context.MODE_PRIVATE);
        return preferences.getInt(INTER_DELAY, EConfig.TIME_LOAD_ADs);
    }

    public static void setInterDelay(int interDelay) {
        put(INTER_DELAY, interDelay);
    }

    public static String getBannerID() {
        SharedPreferences preferences = App.getApp().getSharedPreferences("iPhotoPrefs", Context.MODE_PRIVATE);
        return preferences.getString(BANNER_ID, EConfig.ADS_BANNER_ID);
    }

    public static void setBannerID(String bannerID) {
        put(BANNER_ID, bannerID);
    }

    public static String getInterID() {
        SharedPreferences preferences = App.getApp().getSharedPreferences("iPhotoPrefs", Context.MODE_PRIVATE);
        return preferences.getString(INTER_ID, EConfig.ADS_INTER_ID);
    }

    public static void setInterID(String interID) {
        put(INTER_ID, interID);
    }

    public static String getNativeID() {
        SharedPreferences preferences = App.getApp().getSharedPreferences("iPhotoPrefs", Context.MODE_PRIVATE);
        return preferences.getString(NATIVE_ID, EConfig.ADS_NATIVE_ID);
    }

    public static void setNativeID(String nativeID) {
        put(NATIVE_ID, nativeID);
    }

    /**
     * The s prefix marks the leave-app banner settings.
     */
    public static int getsShowBanner() {
        SharedPreferences preferences = App.getApp().getSharedPreferences("iPhotoPrefs", Context.MODE_PRIVATE);
        return preferences.getInt(S_SHOW_BANNER, 1);
    }

    public static void setsShowBanner(int showBanner) {
        put(S_SHOW_BANNER, showBanner);
    }

    public static String getsBannerID() {
        SharedPreferences preferences = App.getApp().getSharedPreferences("iPhotoPrefs", Context.MODE_PRIVATE);
        return preferences.getString(S_BANNER_ID, EConfig.ADS_BANNER_LEAVE_APP_ID);
    }

    public static void setsBannerID(String bannerID) {
        put(S_BANNER_ID, bannerID);
    }
}
