/*
 * Binds a list of albums, some of which may be native ad entries, to a RecyclerView, choosing one
 * of two holder types per position. Album cells show a name, a count and a Glide-loaded thumbnail.
 * In minus mode, album cells stop responding to taps and show a remove icon that opens a
 * bottom-sheet confirmation. Confirming loads the album's photos through EAlbumDAO, hands them to
 * MoveToRecycleBinTask, and in the task's callback deletes the folder and broadcasts
 * "delete.album" with its path. The adapter keeps the list passed in and refreshAdapter edits it
 * in place.
 */
package vn.renvinex.galleryapp.ealbum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.List;

import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.asynctask.MoveToRecycleBinTask;
import vn.renvinex.galleryapp.einterface.OnAlbumClickListener;
import vn.renvinex.galleryapp.einterface.OnClickListener;
import vn.renvinex.galleryapp.model.EAlbum;
import vn.renvinex.galleryapp.model.NativeAds;
import vn.renvinex.galleryapp.util.EUtils;

public class EAlbumAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Both click listeners are read only when a holder is constructed, so a listener set after
     * holders exist does not reach those holders.
     */
    private OnClickListener listener;
    private OnAlbumClickListener albumListener;
    private List<EAlbum> albums;

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private final int TYPE_ALBUM = 0;
    private final int TYPE_ADS = 1;

    /**
     * Set through setMinusMode; it changes the enabled state and remove icon of every bound album
     * cell.
     */
    private boolean minusMode = false;
    private EAlbumDAO dao = new EAlbumDAO();
    /**
     * Decode size passed to Glide, so thumbnails are not loaded at full resolution.
     */
    private int imgWidth  = EUtils.dpToPx(140);
    private int imgHeight = EUtils.dpToPx(170);
    class AlbumHolder extends RecyclerView.ViewHolder {
        private CardView cvImage;
        private ImageView imgAlbum;
        private TextView tvAlbumName;
        private TextView tvQuantity;
        private ImageView imgMinus;

        AlbumHolder(@NonNull View itemView) {
            super(itemView);

            cvImage = itemView.findViewById(R.id.cvImage);
            imgAlbum = itemView.findViewById(R.id.imgAlbum);
            tvAlbumName = itemView.findViewById(R.id.tvAlbumName);
            tvQuantity = itemView.findViewById(R.id.tvQuantity);
            imgMinus = itemView.findViewById(R.id.imgMinus);

            // Makes the card a square sized from the screen width. For example, 1080 px / 2.3
            // gives 469 px, so two cards take 938 of the 1080 px.
            cvImage.getLayoutParams().width = (int)(context.getResources().getDisplayMetrics().widthPixels/2.3);
            cvImage.getLayoutParams().height = (int)(context.getResources().getDisplayMetrics().widthPixels/2.3);

            if (listener != null) {
                itemView.setOnClickListener((v) -> listener.onClick(getLayoutPosition()));
                // Card clicks are forwarded to the item view, so both areas trigger the same
                // handler.
                cvImage.setOnClickListener(v -> itemView.performClick());
            }
            // When both listeners are set, this second setOnClickListener replaces the position
            // listener, so only the album listener fires.
            if (albumListener != null) {
                // getLayoutPosition is read at click time, so the album is looked up in the list
                // as it stands at that moment.
                itemView.setOnClickListener((v) -> albumListener.onClick(albums.get(getLayoutPosition())));
                cvImage.setOnClickListener(v -> itemView.performClick());
            }
        }
    }

    class AdsHolder extends RecyclerView.ViewHolder {
        private UnifiedNativeAdView adView;

        public AdsHolder(@NonNull View itemView) {
            super(itemView);

            adView = itemView.findViewById(R.id.ad_view);
            // Registers each asset view with the ad view. showNative later fills these same views
            // by casting them back.
            adView.setMediaView(adView.findViewById(R.id.ad_media));
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        }
    }

    public EAlbumAdapter(Context context, List<EAlbum> albums) {
        this.context = context;
        this.albums = albums;
    }

    public void setOnItemClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setOnAlbumClickListener(OnAlbumClickListener listener) {
        this.albumListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Entries that are NativeAds get the ad layout; every other entry is treated as an album.
        if (albums.get(position) instanceof NativeAds) {
            return TYPE_ADS;
        }
        return TYPE_ALBUM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ADS) {
            View view = LayoutInflater.from(context).inflate(R.layout.ads_item_album, parent, false);
            return new AdsHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.e_item_album, parent, false);
        return new AlbumHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class, which follows from the view type getItemViewType
        // returned for this position.
        if (holder instanceof AlbumHolder) {
            AlbumHolder albumHolder = (AlbumHolder) holder;
            EAlbum album = albums.get(position);
            albumHolder.tvAlbumName.setText(album.getName());

            // Negative counts, such as the -1 of the new-album entry, hide the count label.
            if (album.getQuantity() < 0) {
                albumHolder.tvQuantity.setVisibility(View.GONE);
            } else {
                albumHolder.tvQuantity.setVisibility(View.VISIBLE);
                albumHolder.tvQuantity.setText(String.valueOf(album.getQuantity()));
            }

            // An empty thumbnail path draws the ic_trash drawable centred inside the cell instead
            // of a photo.
            if (!album.getThumbnail().equals("")) {
                Glide.with(context)
                        .asBitmap()
                        .load(album.getThumbnail())
                        .placeholder(R.drawable.image_placeholder)
                        .centerCrop()
                        .override(imgWidth, imgHeight)
                        .into(albumHolder.imgAlbum);
                // The background is reset here because a recycled holder may still carry the solid
                // colour set in the else branch.
                albumHolder.imgAlbum.setBackgroundColor(Color.TRANSPARENT);
            } else {
                Glide.with(context)
                        .asBitmap()
                        .load(R.drawable.ic_trash)
                        .centerInside()
                        .override(imgWidth, imgHeight)
                        .into(albumHolder.imgAlbum);
                albumHolder.imgAlbum.setBackgroundColor(0xfff0f0f0);
            }

            if(minusMode) {
                // In minus mode, the last position never shows the remove icon.
                if(position == albums.size()-1) {
                    albumHolder.imgMinus.setVisibility(View.GONE);
                } else {
                    albumHolder.imgMinus.setVisibility(View.VISIBLE);
                }
                // Disabled views ignore taps, so in minus mode only the remove icon reacts.
                albumHolder.itemView.setEnabled(false);
                albumHolder.cvImage.setEnabled(false);
                // The listener captures the album bound at this moment; the next bind of this
                // holder replaces it.
                albumHolder.imgMinus.setOnClickListener(v -> showConfirmDeleteAlbum(album));
            } else {
                albumHolder.itemView.setEnabled(true);
                albumHolder.cvImage.setEnabled(true);
                // Outside minus mode the icon is hidden, though its earlier click listener stays
                // attached.
                albumHolder.imgMinus.setVisibility(View.GONE);
            }
        } else if (holder instanceof AdsHolder) {
            AdsHolder adsHolder = (AdsHolder) holder;
            NativeAds ads = (NativeAds) albums.get(position);
            showNative(adsHolder.adView, ads.getUnifiedNativeAd());
        }
    }

    private void showNative(UnifiedNativeAdView adView, UnifiedNativeAd ad) {
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        adView.setNativeAd(ad);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public void refreshAdapter(List<EAlbum> albums1) {
        // Clears and refills the list given to the constructor, so the caller's list changes too.
        // Passing that same list object would empty it before addAll runs.
        albums.clear();
        albums.addAll(albums1);

        this.notifyDataSetChanged();
    }

    public void setMinusMode(boolean minusMode) {
        // Rebinds every row so each cell picks up the new enabled state and icon visibility.
        this.minusMode = minusMode;
        notifyDataSetChanged();
    }

    private void showConfirmDeleteAlbum(EAlbum album) {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(R.layout.dialog_confirm_delele_album);

        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        Button btnTop = dialog.findViewById(R.id.btnTop);
        Button btnBottom = dialog.findViewById(R.id.btnBottom);

        // Each view lookup is null-checked; if a view is missing, that part of the sheet is simply
        // left unset.
        if (tvTitle != null) {
            tvTitle.setText(context.getString(R.string.title_confirm_delete_album_dialog,album.getName()));
        }
        if (tvMessage != null) {
            tvMessage.setText(context.getString(R.string.message_confirm_delete_album_dialog,album.getName()));
        }

        if (btnTop != null) {
            btnTop.setOnClickListener(v -> {
                // The photo list argument is built by getPhotosInAlbum right here in the click
                // handler, before the task starts. The lambda is the task's completion callback.
                new MoveToRecycleBinTask(context,() -> {
                    File file = new File(album.getPath());
                    if(file.exists()) {
                        // File.delete removes a directory only when it is empty, so any files left
                        // in the folder keep it in place.
                        file.delete();
                    }
                    // Receivers identify the removed album by its folder path, not by its bucket
                    // id.
                    Intent intent = new Intent("delete.album");
                    intent.putExtra("album.path",album.getPath());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }).execute(dao.getPhotosInAlbum(context,album.getId()));

                // The sheet closes immediately while the move continues in the task.
                dialog.dismiss();
            });
        }
        if(btnBottom != null) {
            btnBottom.setOnClickListener(v -> dialog.dismiss());
        }

        dialog.show();
    }
}
