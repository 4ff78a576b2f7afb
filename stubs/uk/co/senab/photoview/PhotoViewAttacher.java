// Stand-in for the PhotoView library (1.3 API), which no registry serves here: holds the tap
// listener type that PhotoView reports to.
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

    public interface OnPhotoTapListener {
        /** x and y are the tap's position in the picture, each from 0 to 1. */
        void onPhotoTap(View view, float x, float y);

        /** The tap fell inside the view but beside the picture. */
        void onOutsidePhotoTap();
    }
}
