/*
 * FlurryLoader calls this when the ad settings are ready to read, whether or not the fetch
 * succeeded.
 */
package vn.renvinex.galleryapp.ads;

public interface FlurryLoaderListener {
    public void onFinished();
}
