/*
 * Lets a caller resume its action once an ad step is done; EAds always passes 0 and 0.
 */
package vn.renvinex.galleryapp.ads;

public interface ECallbackListener {
    public void callBack(Object object, int msg);
}
