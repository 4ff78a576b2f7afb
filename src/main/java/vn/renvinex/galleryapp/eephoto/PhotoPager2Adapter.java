/*
 * Supplies RecyclerView pages for a list of EPhoto and picks one of three layouts by MIME type:
 * animated GIFs, videos shown as a preview with a play button, and still photos in a zoomable
 * PhotoView. getItemViewType returns the layout resource id itself as the view type.
 * onCreateViewHolder inflates by that id, and onBindViewHolder passes the photo to the matching
 * holder's bind. Every image load is capped at the display size captured in the constructor. Taps
 * on a still photo go to OnPhotoClickListener, while the play button starts an external viewer.
 */
package vn.renvinex.galleryapp.eephoto;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.model.EPhoto;

public class PhotoPager2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<EPhoto> photos;
    private OnPhotoClickListener listener;
    /**
     * Screen size in pixels, read once at construction and used as the upper bound for decoded
     * images; nothing here refreshes it later.
     */
    private int displayWidth;
    private int displayHeight;

    public PhotoPager2Adapter(Context context, List<EPhoto> photos) {
        this.context = context;
        this.photos = photos;

        displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        displayHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    /**
     * Layout ids serve as distinct view types without extra constants. GIF needs an exact
     * "image/gif" match, while any MIME type containing "video" counts as video. So "video/mp4"
     * picks item_video, and "image/png" falls through to item_photo.
     */
    @Override
    public int getItemViewType(int position) {

        EPhoto photo = photos.get(position);

        if (photo.getMimeType().equals("image/gif")) {
            return R.layout.item_gif;
        } else if (photo.getMimeType().contains("video")) {
            return R.layout.item_video;
        }
        return R.layout.item_photo;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Must stay in step with getItemViewType: any returned type not matched here gets a
        // PhotoHolder.
        if (viewType == R.layout.item_gif) {
            View gifView = LayoutInflater.from(context).inflate(R.layout.item_gif, parent, false);
            return new GifHolder(gifView);
        } else if (viewType == R.layout.item_video) {
            View videoView = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
            return new VideoHolder(videoView);
        }

        View photoView = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
        return new PhotoHolder(photoView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        EPhoto photo = photos.get(position);

        // Holders are recycled only within their view type, so each position reaches the holder
        // class created for its type.
        if (holder instanceof GifHolder) {
            ((GifHolder) holder).bind(photo);
        } else if (holder instanceof VideoHolder) {
            ((VideoHolder) holder).bind(photo);
        } else {
            ((PhotoHolder) holder).bind(photo);
        }

    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    class PhotoHolder extends RecyclerView.ViewHolder {

        private PhotoView imgPhoto;

        PhotoHolder(@NonNull View itemView) {
            super(itemView);

            imgPhoto = itemView.findViewById(R.id.imgPhoto);

            // Installed once per holder; it reads listener at tap time, and taps outside the image
            // bounds do nothing.
            imgPhoto.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    if (listener != null) listener.onClick();
                }

                @Override
                public void onOutsidePhotoTap() {

                }
            });
        }

        void bind(EPhoto photo) {
            // centerInside with override scales the bitmap to fit within the display while keeping
            // its aspect ratio, so large photos are not decoded at full resolution.
            Glide.with(context)
                    .asBitmap()
                    .load(photo.getData())
                    .apply(new RequestOptions()
                            .centerInside()
                            .override(displayWidth, displayHeight))
                    .into(imgPhoto);
        }
    }

    class GifHolder extends RecyclerView.ViewHolder {

        private ImageView imgGIF;

        GifHolder(@NonNull View itemView) {
            super(itemView);

            imgGIF = itemView.findViewById(R.id.imgGIF);
        }

        void bind(EPhoto photo) {
            // asGif keeps the animation; loading as a bitmap would show a single frame.
            Glide.with(context)
                    .asGif()
                    .load(photo.getData())
                    .apply(new RequestOptions()
                            .centerInside()
                            .override(displayWidth, displayHeight))
                    .into(imgGIF);
        }
    }

    class VideoHolder extends RecyclerView.ViewHolder {

        private ImageView imgPreview;
        private ImageView imgPlay;

        VideoHolder(@NonNull View itemView) {
            super(itemView);

            imgPreview = itemView.findViewById(R.id.imgPreview);
            imgPlay = itemView.findViewById(R.id.imgPlayVideo);
        }

        void bind(EPhoto photo) {
            // asBitmap on a video path makes Glide decode one frame as the preview.
            Glide.with(context)
                    .asBitmap()
                    .load(photo.getData())
                    .apply(new RequestOptions()
                            .centerInside()
                            .override(displayWidth, displayHeight))
                    .into(imgPreview);

            imgPlay.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(photo.getData()));
                intent.setDataAndType(Uri.parse(photo.getData()), "video/*");
                context.startActivity(intent);
            });
        }


    }

    public interface OnPhotoClickListener {
        void onClick();
    }
}
