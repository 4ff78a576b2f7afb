/*
 * Keeps the running Application in a static field for getApp and starts Flurry analytics when the
 * process starts.
 */
package vn.renvinex.galleryapp;

import android.app.Application;

import com.flurry.android.FlurryAgent;

import vn.renvinex.galleryapp.ads.EConfig;

public class App extends Application {
    private static App app;

    public static App getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getApp returns null until this assignment has run.
        app = this;
        new FlurryAgent.Builder().build(this, EConfig.FLURRY_ID);
    }
}
