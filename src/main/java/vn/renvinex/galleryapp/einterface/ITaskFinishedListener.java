/*
 * Callback with no arguments that signals a piece of work has finished.
 */
package vn.renvinex.galleryapp.einterface;

public interface ITaskFinishedListener {
    void onFinished();
}
