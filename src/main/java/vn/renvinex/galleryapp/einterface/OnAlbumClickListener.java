/*
 * Callback that receives a single EAlbum when an album is clicked.
 */
package vn.renvinex.galleryapp.einterface;

import vn.renvinex.galleryapp.model.EAlbum;

public interface OnAlbumClickListener {
    void onClick(EAlbum eAlbum);
}
