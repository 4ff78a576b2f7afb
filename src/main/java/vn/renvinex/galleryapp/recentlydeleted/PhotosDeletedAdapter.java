/*
 * Lists deleted items, with a header at position 0 and, at every other position, a square
 * thumbnail with a days-remaining label. It also keeps a multi-selection of positions. The owner
 * turns selectionMode on and off. While it is on, each tap both notifies the OnClickListener and
 * toggles that position in selectedItems. getSelectedItems later maps those positions back to
 * PhotoDeleted objects, and clearSelections empties the selection and redraws the list.
 */
package vn.renvinex.galleryapp.recentlydeleted;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.einterface.OnClickListener;
import vn.renvinex.galleryapp.util.EUtils;

public class PhotosDeletedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;

    private Context context;
    private List<PhotoDeleted> photos;
    private OnClickListener listener;
    /**
     * Keys are adapter positions. Unselecting deletes the key instead of storing false, so any key
     * present means selected.
     */
    private SparseBooleanArray selectedItems;
    private boolean selectionMode = false;
    private int displayWidth;

    public PhotosDeletedAdapter(Context context, List<PhotoDeleted> photos) {
        this.context = context;
        this.photos = photos;
        this.selectedItems = new SparseBooleanArray();
        this.displayWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            view = LayoutInflater.from(context).inflate(R.layout.item_header_recently_deleted, parent, false);
            return new HeaderHolder(view);
        } else if (viewType == ITEM_VIEW_TYPE_ITEM) {
            view = LayoutInflater.from(context).inflate(R.layout.e_item_photo_in_album, parent, false);
            return new PhotoDeletedHolder(view);
        }
        // Reached only for a view type other than the two that getItemViewType returns.
        throw new RuntimeException("onCreateViewHolder");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            EUtils.textJustify(((HeaderHolder) holder).tvHeader);
        }

        if (holder instanceof PhotoDeletedHolder) {
            PhotoDeletedHolder photoDeletedHolder = (PhotoDeletedHolder) holder;
            // Item positions index photos directly, the same index that getSelectedItems uses, so
            // entry 0 of the list sits under the header.
            PhotoDeleted photo = photos.get(position);

            // The load is skipped when getData is null. The image itself is read from getNewData
            // and scaled to the same side length used for the square cell.
            if (photo.getData() != null) {
                Glide.with(context)
                        .asBitmap()
                        .load(photo.getNewData())
                        .override((int) (displayWidth / 4.05))
                        .into(photoDeletedHolder.imageView);
            }

            // items stay in the bin for 30 days (in milliseconds) after deletion
            long timeLeft = Long.parseLong(photo.getTimeDeleted()) + 2592000000L - System.currentTimeMillis();
            // timeDeleted must hold a decimal millisecond timestamp, or parseLong throws. The
            // remaining time is floored to whole days and used both to pick the plural form and as
            // the number shown. For an item deleted 2.5 days ago, timeLeft is 27.5 days and the
            // label shows 27. Once the period has passed the value goes negative; for example,
            // -0.5 days floors to -1.
            photoDeletedHolder.tvDayDelete.setText(context.getResources().getQuantityString(R.plurals.day_count_delete,
                    (int) Math.floor(timeLeft / (1000d * 60 * 60 * 24)),
                    (int) Math.floor(timeLeft / (1000d * 60 * 60 * 24))));

            // Visibility is set from the selection on every bind, because holders are recycled and
            // may still show another position's overlay.
            photoDeletedHolder.imgSelected.setVisibility(selectedItems.get(position) ? View.VISIBLE : View.GONE);
            photoDeletedHolder.maskSelected.setVisibility(selectedItems.get(position) ? View.VISIBLE : View.GONE);

            // The listener fires in both modes. Only in selection mode is the position also
            // toggled, and the overlay is then updated in place without a notify call. position is
            // the value captured at bind time.
            photoDeletedHolder.itemView.setOnClickListener(v -> {
                if (!selectionMode) {
                    if (listener != null) {
                        listener.onClick(position);
                    }
                } else {
                    if (listener != null) {
                        listener.onClick(position);
                    }

                    if (selectedItems.get(position, false)) {
                        selectedItems.delete(position);
                        photoDeletedHolder.imgSelected.setVisibility(View.GONE);
                        photoDeletedHolder.maskSelected.setVisibility(View.GONE);
                    } else {
                        selectedItems.put(position, true);
                        photoDeletedHolder.imgSelected.setVisibility(View.VISIBLE);
                        photoDeletedHolder.maskSelected.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_VIEW_TYPE_HEADER;
        } else {
            return ITEM_VIEW_TYPE_ITEM;
        }
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so the result follows ascending position, not tap
     * order. Selecting 5 and then 2 returns photos.get(2), then photos.get(5).
     */
    public List<PhotoDeleted> getSelectedItems() {
        List<PhotoDeleted> items = new ArrayList<>();

        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(photos.get(selectedItems.keyAt(i)));
        }

        return items;
    }

    public void clearSelections() {
        selectedItems.clear();
        // notifyDataSetChanged rebinds every visible holder, so the selection overlays are hidden.
        notifyDataSetChanged();
    }

    class HeaderHolder extends RecyclerView.ViewHolder {

        private TextView tvHeader;

        HeaderHolder(@NonNull View itemView) {
            super(itemView);
            tvHeader = itemView.findViewById(R.id.tvHeader);
        }
    }

    class PhotoDeletedHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView imgSelected;
        private TextView tvDayDelete;
        private FrameLayout maskSelected;

        PhotoDeletedHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            imgSelected = itemView.findViewById(R.id.imgSelected);
            maskSelected = itemView.findViewById(R.id.maskSelected);
            tvDayDelete = itemView.findViewById(R.id.tvDuration);
            // The holder reuses the layout's duration TextView to show the days left, always
            // visible and centred.
            tvDayDelete.setVisibility(View.VISIBLE);
            tvDayDelete.setGravity(Gravity.CENTER);

            // Cells are square, with a side of displayWidth / 4.05. For example, 1080 / 4.05 =
            // 266.67, truncated to 266 px; the same value is passed to Glide in onBindViewHolder.
            imageView.getLayoutParams().width = (int) (displayWidth / 4.05);
            imageView.getLayoutParams().height = (int) (displayWidth / 4.05);
        }
    }
}
