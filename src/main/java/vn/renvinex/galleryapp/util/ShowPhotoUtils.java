package vn.renvinex.galleryapp.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Full-screen photo mode of the viewers: the bars around the photo and the status bar go away
 * and come back.
 */
public class ShowPhotoUtils {

    public static void showOnlyPhoto(Activity activity, View[] views) {
        for (View view : views) {
            view.setVisibility(View.INVISIBLE);
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void exitShowOnlyPhoto(Activity activity, View[] views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
