/*
 * Builds the full-screen pages of a ViewPager over a list of PhotoDeleted. instantiateItem chooses
 * the page type from the media type and the MIME type. An animated GIF goes into a plain
 * ImageView, and any other image goes into a zoomable PhotoView whose taps go to an optional
 * OnPhotoClickListener. Everything else gets a preview with a play button that hands the file to
 * another app. Each page's own view serves as its key, and destroyItem and isViewFromObject both
 * rely on that.
 */
package vn.renvinex.galleryapp.recentlydeleted;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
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

public class PhotoDeletedPagerAdapter extends PagerAdapter {
    private Context context;
    private List<PhotoDeleted> photos;
    private int displayWidth;
    private int displayHeight;
    private OnPhotoClickListener listener;

    public PhotoDeletedPagerAdapter(Context context, List<PhotoDeleted> photos) {
        this.context = context;
        this.photos = photos;
        // The screen size is read once, here, and used as the bound that Glide scales every page
        // image down to. This way large files are not decoded at full resolution.
        this.displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.displayHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes the ViewPager treat every existing page as gone when
        // notifyDataSetChanged is called. All pages are then destroyed and rebuilt from the
        // current list, which keeps them in step after items are removed.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PhotoDeleted photo = photos.get(position);

        // Anything but an image is shown as a video.
        if (photo.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            // For an image, mimeType must be non-null or this comparison throws.
            if (photo.getMimeType().equals("image/gif")) {
                // GIFs go into a plain ImageView so the animation plays; these pages get no zoom
                // and no tap listener.
                ImageView imageView = new ImageView(context);
                Glide.with(context)
                        .asGif()
                        .load(photos.get(position).getNewData())
                        .apply(
                                new RequestOptions()
                                        .centerInside()
                                        .override(displayWidth, displayHeight)
                        )
                        .into(imageView);
                container.addView(imageView);
                return imageView;
            } else {
                // Still images use PhotoView for pinch zoom; only a tap on the drawn image is
                // forwarded to the listener, and taps outside it are ignored.
                PhotoView photoView = new PhotoView(context);
                Glide.with(context)
                        .asBitmap()
                        .load(photos.get(position).getNewData())
                        .apply(new RequestOptions()
                                .centerInside()
                                .override(displayWidth, displayHeight))
                        .into(photoView);
                container.addView(photoView);

                photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        if (listener != null) {
                            listener.onClick();
                        }
                    }

                    @Override
                    public void onOutsidePhotoTap() {

                    }
                });

                return photoView;
            }
        } else {
            // The inflated layout is not attached here (false) because it is added to the
            // container below, like the other page types.
            View view = LayoutInflater.from(context).inflate(R.layout.item_video, container, false);
            ImageView imgPreview = view.findViewById(R.id.imgPreview);
            ImageView imgPlayVideo = view.findViewById(R.id.imgPlayVideo);
            Glide.with(context)
                    .asBitmap()
                    .load(photo.getNewData())
                    .apply(new RequestOptions()
                            .centerInside()
                            .override(displayWidth, displayHeight))
                    .into(imgPreview);

            imgPlayVideo.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(photo.getNewData()));
                intent.setDataAndType(Uri.parse(photo.getNewData()), "video/*");
                context.startActivity(intent);
            });

            // Every branch adds its view to the container and returns that same view, because the
            // ViewPager expects instantiateItem to do both.
            container.addView(view);
            return view;
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key is the page view itself, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public interface OnPhotoClickListener {
        void onClick();
    }
}
