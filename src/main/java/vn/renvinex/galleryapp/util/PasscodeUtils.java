/*
 * Saves and reads one passcode string in private SharedPreferences. apply writes asynchronously,
 * and reading returns an empty string when nothing has been saved.
 */
package vn.renvinex.galleryapp.util;

import android.content.Context;

import vn.renvinex.galleryapp.App;

public class PasscodeUtils {

    public static void setPasscode(String passcode) {
        App.getApp().getSharedPreferences("iPhotoPrefs", Context.MODE_PRIVATE)
                .edit().putString("passcode", passcode).apply();
    }

    public static String getPasscode() {
        return App.getApp().getSharedPreferences("iPhotoPrefs", Context.MODE_PRIVATE)
                .getString("passcode", "");
    }

}
