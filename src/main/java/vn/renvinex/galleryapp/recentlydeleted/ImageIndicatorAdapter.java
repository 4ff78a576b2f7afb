/*
 * Shows each PhotoDeleted in the given list as a small thumbnail and reports taps, by adapter
 * position, to an optional OnIndicatorClickListener. The list is held by reference, so changes its
 * owner makes appear only after the usual notify calls.
 */
package vn.renvinex.galleryapp.recentlydeleted;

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
import vn.renvinex.galleryapp.util.EUtils;

public class ImageIndicatorAdapter extends RecyclerView.Adapter<ImageIndicatorAdapter.ImageIndicatorHolder> {

    private Context context;
    private List<PhotoDeleted> photos;
    private OnIndicatorClickListener listener;

    public ImageIndicatorAdapter(Context context, List<PhotoDeleted> photos) {
        this.context = context;
        this.photos = photos;
    }

    public void setOnIndicatorClickListener(OnIndicatorClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ImageIndicatorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View v = LayoutInflater.from(context).inflate(R.layout.e_item_indicator, parent, false);
        return new ImageIndicatorHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageIndicatorHolder holder, int position) {
        // Loads from the path returned by getNewData as a bitmap, with width and height both
        // capped at 48 dp converted to pixels.
        Glide.with(context)
                .asBitmap()
                .load(photos.get(position).getNewData())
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

            // The listener is read when the click happens, so one set after the holders were
            // created still gets taps. getAdapterPosition gives the current position and can be
            // RecyclerView.NO_POSITION (-1) while the item is being removed.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(getAdapterPosition());
                }
            });
        }
    }

    public interface OnIndicatorClickListener {
        void onClick(int position);
    }
}
