/*
 * Callback that receives the integer position of a clicked item.
 */
package vn.renvinex.galleryapp.einterface;

public interface OnClickListener {
    void onClick(int position);
}
