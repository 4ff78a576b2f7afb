/*
 * Binds an album's photos and videos to square grid thumbnails and tracks a multi-item selection
 * by adapter position. Each bind loads the image through Glide and labels videos with their
 * duration and GIFs with "GIF". It also shows or hides the selection tick and mask according to
 * the selection set. The owning screen drives selection through toggleSelection and
 * clearSelections. It reads the selection back as items, positions, file paths or content URIs,
 * all in ascending position order.
 */
package vn.renvinex.galleryapp.ealbum;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.einterface.OnClickListener;
import vn.renvinex.galleryapp.model.EPhoto;
import vn.renvinex.galleryapp.util.EUtils;

public class EPhotoInAlbumAdapter extends RecyclerView.Adapter<EPhotoInAlbumAdapter.EPhotoInAlbumHolder> {

    private List<EPhoto> photos;
    private Context context;
    private OnClickListener listener;
    /**
     * Selected adapter positions; toggling off deletes the key rather than storing false, so
     * size() is the selection count.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Position of the last toggled item, or -1 once that item has been rebound or an item removed.
     */
    private int current_selected_idx = -1;
    /**
     * Screen width in pixels, read once; each thumbnail side is width / 4.05, for example 1080 /
     * 4.05 = 266.67, truncated to 266 px.
     */
    private int displayWidth;

    public EPhotoInAlbumAdapter(Context context, List<EPhoto> photos) {
        this.context = context;
        this.photos = photos;
        selectedItems = new SparseBooleanArray();
        displayWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public void setOnClickListener(OnClickListener listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public EPhotoInAlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.e_item_photo_in_album,parent,false);
        return new EPhotoInAlbumHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EPhotoInAlbumHolder holder, int position) {
        EPhoto photo = photos.get(position);
        if (photo.getData() != null){
            // The single-value override asks Glide for a square bitmap the same size as the
            // thumbnail view set up in the holder.
            Glide.with(context)
                    .asBitmap()
                    .placeholder(R.drawable.image_placeholder)
                    .load(photos.get(position).getData())
                    .override((int) (displayWidth / 4.05))
                    .into(holder.imageView);
        }
        // Videos show their duration. Other items show "GIF" only for the
        // image/gif MIME type.
        if (photo.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO){
            holder.tvDuration.setVisibility(View.VISIBLE);
            holder.tvDuration.setText(EUtils.humanReadableDuration(photo.getDuration()));
        }else {
            if (photo.getMimeType().equals("image/gif")){
                holder.tvDuration.setVisibility(View.VISIBLE);
                holder.tvDuration.setText("GIF");
            }else {
                holder.tvDuration.setVisibility(View.GONE);
            }
        }
        toggleCheckedIcon(holder, position);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    class EPhotoInAlbumHolder extends RecyclerView.ViewHolder{

        private ImageView imageView;
        private ImageView imgSelected;
        private FrameLayout maskSelected;
        private TextView tvDuration;

        EPhotoInAlbumHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            imgSelected = itemView.findViewById(R.id.imgSelected);
            maskSelected = itemView.findViewById(R.id.maskSelected);
            tvDuration = itemView.findViewById(R.id.tvDuration);

            // Thumbnails are fixed squares so four fit across: on a 1080 px screen, four 266 px
            // cells take 1064 px.
            imageView.getLayoutParams().width = (int) (displayWidth / 4.05);
            imageView.getLayoutParams().height = (int) (displayWidth / 4.05);

            itemView.setOnClickListener(view -> {
                // getLayoutPosition gives the position as currently drawn; the listener has to be
                // set before any item is tapped.
                listener.onClick(getLayoutPosition());
            });
        }
    }

    /**
     * Shows the tick and mask only for selected positions; binding the last toggled position
     * clears current_selected_idx either way.
     */
    private void toggleCheckedIcon(EPhotoInAlbumHolder holder, int position) {
        if (selectedItems.get(position, false)) {
            holder.imgSelected.setVisibility(View.VISIBLE);
            holder.maskSelected.setVisibility(View.VISIBLE);
            if (current_selected_idx == position) resetCurrentIndex();
        } else {
            holder.imgSelected.setVisibility(View.GONE);
            holder.maskSelected.setVisibility(View.GONE);
            if (current_selected_idx == position) resetCurrentIndex();
        }
    }

    public EPhoto getItem(int position) {
        return photos.get(position);
    }

    /**
     * Flips one position in or out of the selection and redraws only that item.
     */
    public void toggleSelection(int pos) {
        current_selected_idx = pos;
        if (selectedItems.get(pos, false)) selectedItems.delete(pos);
        else selectedItems.put(pos, true);
        notifyItemChanged(pos);
    }

    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so this and the following getters return items in
     * ascending position order; each key has to be a valid index into photos.
     */
    public List<EPhoto> getSelectedItems(){
        List<EPhoto> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(photos.get(selectedItems.keyAt(i)));
        }
        return items;
    }

    public List<Integer> getSelectedItemsPosition(){
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public List<String> getSelectedItemsPaths(){
        List<String> paths = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            paths.add(photos.get(selectedItems.keyAt(i)).getData());
        }
        return paths;
    }

    public ArrayList<Uri> getUriSelectedItems(){
        ArrayList<Uri> uri = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++){
            // FileProvider builds a content URI for each selected file; the authority has to match
            // a provider the app declares, and the file has to lie under one of that provider's
            // configured paths.
            uri.add(FileProvider.getUriForFile(context,
                    "com.schabe.iphoto.provider",
                    new File(photos.get(selectedItems.keyAt(i)).getData())));
        }
        return uri;
    }

    /**
     * Removes the item from the backing list and clears the last-toggled index; it neither
     * notifies the adapter nor shifts the selection keys.
     */
    public void removeData(int position) {
        photos.remove(position);
        resetCurrentIndex();
    }


    private void resetCurrentIndex() {
        current_selected_idx = -1;
    }

}
