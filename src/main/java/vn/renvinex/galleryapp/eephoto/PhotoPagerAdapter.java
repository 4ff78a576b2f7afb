/*
 * Builds ViewPager pages for a list of EPhoto by hand: a plain ImageView for GIFs, the item_video
 * layout for videos and a zoomable PhotoView for other images. instantiateItem creates the view,
 * adds it to the container and returns that same view as the page key. isViewFromObject compares
 * keys by identity, and destroyItem removes them. Image loads are capped at the display size read
 * in the constructor, and taps on a still photo reach OnPhotoClickListener.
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
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.model.EPhoto;

public class PhotoPagerAdapter extends PagerAdapter {

    private Context context;
    private List<EPhoto> photos;
    private OnPhotoClickListener listener;
    private int displayWidth;
    private int displayHeight;

    public PhotoPagerAdapter(@NonNull Context context, List<EPhoto> photos) {
        this.context = context;
        this.photos = photos;

        displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        displayHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // A GIF needs an exact "image/gif" match, and any MIME type containing "video" counts as
        // video; everything else is treated as a still image.
        EPhoto photo = photos.get(position);

        PhotoView photoView;

        if (photo.getMimeType().equals("image/gif")) {
            ImageView gifView = new ImageView(context);

            // asGif keeps the animation running in the ImageView.
            Glide.with(context)
                    .asGif()
                    .load(photos.get(position).getData())
                    .apply(new RequestOptions()
                            .centerInside()
                            .override(displayWidth, displayHeight))
                    .into(gifView);

            container.addView(gifView);

            return gifView;
        } else if (photo.getMimeType().contains("video")) {
            // Inflated with attachToRoot false so it can be added explicitly below and returned as
            // the page key.
            View videoView = LayoutInflater.from(context).inflate(R.layout.item_video, container, false);

            ImageView imgPreview = videoView.findViewById(R.id.imgPreview);
            ImageView imgPlay = videoView.findViewById(R.id.imgPlayVideo);

            // Glide decodes a frame of the video file for the preview.
            Glide.with(context)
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

            container.addView(videoView);

            return videoView;
        } else {
            photoView = new PhotoView(context);

            Glide.with(context)
                    .load(photos.get(position).getData())
                    .apply(new RequestOptions()
                            .centerInside()
                            .override(displayWidth, displayHeight))
                    .into(photoView);

            container.addView(photoView);

            // The listener field is read at tap time, so a listener set after pages exist still
            // applies.
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    if (listener != null) listener.onClick();
                }

                @Override
                public void onOutsidePhotoTap() {

                }
            });

            return photoView;
        }

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Every branch of instantiateItem returns a View, so the key can be removed as one.
        container.removeView((View) object);
    }

    /**
     * POSITION_NONE tells ViewPager that no existing page keeps its place, so notifyDataSetChanged
     * destroys and rebuilds every live page and reloads its image; this is how list changes become
     * visible.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page is its own key, so an identity comparison is enough.
        return view == object;
    }

    public interface OnPhotoClickListener {
        void onClick();
    }
}
