/*
 * Feeds a RecyclerView strip of thumbnails, one per EPhoto in the given list, and reports taps by
 * adapter position through OnIndicatorClickListener. Each holder registers its click handler once,
 * when it is created. The handler reads the listener field at tap time, so a listener set after
 * holders exist still takes effect.
 */
package vn.renvinex.galleryapp.eephoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.model.EPhoto;
import vn.renvinex.galleryapp.util.EUtils;

public class ImageIndicatorAdapter extends RecyclerView.Adapter<ImageIndicatorAdapter.ImageIndicatorHolder> {

    private Context context;
    /**
     * The list is held by reference, so any change to it must be followed by a notify call on this
     * adapter.
     */
    private List<EPhoto> photos;
    private OnIndicatorClickListener listener;

    public ImageIndicatorAdapter(Context context, List<EPhoto> photos) {
        this.context = context;
        this.photos = photos;
    }

    public void setOnIndicatorClickListener(OnIndicatorClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ImageIndicatorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.e_item_indicator, parent, false);
        return new ImageIndicatorHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageIndicatorHolder holder, int position) {

        // Loads the file at the photo's data path as a bitmap sized to a 48dp square, which
        // EUtils.dpToPx converts to pixels.
        Glide.with(context)
                .asBitmap()
                .load(photos.get(position).getData())
                .override(EUtils.dpToPx(48))
                .into(holder.imageView);

    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    class ImageIndicatorHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        ImageIndicatorHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);

            itemView.setOnClickListener(v -> {
                // getAdapterPosition can be RecyclerView.NO_POSITION while an item is being
                // removed or a layout is pending; the listener receives that value unchanged.
                if (listener != null) listener.onClick(getAdapterPosition());
            });
        }
    }

    public interface OnIndicatorClickListener {
        void onClick(int position);
    }
}
