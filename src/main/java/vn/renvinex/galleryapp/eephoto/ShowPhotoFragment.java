/*
 * Shows a set of media items in a swipeable pager, with a thumbnail strip kept in step, a date and
 * time header, and share, edit and delete actions. onViewCreated loads the list either from the
 * host activity or, when a bucket ID is given, from an album query, then builds the strip and the
 * pager over that same list. mPosition holds the current item: page selection updates it, and
 * every action reads it. Tapping a photo toggles a photo-only mode that hides the chrome and
 * banner; onDestroyView restores them if the mode is still on. Deleting removes the item from the
 * shared list, refreshes both adapters and moves the file to the recycle bin in the background.
 */
package vn.renvinex.galleryapp.eephoto;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.github.rubensousa.gravitysnaphelper.GravitySnapRecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.activity.EditPhotoActivity;
import vn.renvinex.galleryapp.ads.EAds;
import vn.renvinex.galleryapp.asynctask.MoveOneToRecycleBinTask;
import vn.renvinex.galleryapp.ealbum.EAlbumDAO;
import vn.renvinex.galleryapp.eview.MyViewPager;
import vn.renvinex.galleryapp.fragment.BaseFragment;
import vn.renvinex.galleryapp.model.EPhoto;
import vn.renvinex.galleryapp.util.MediaUtils;
import vn.renvinex.galleryapp.util.ShowPhotoUtils;

public class ShowPhotoFragment extends BaseFragment {

    private TextView tvDate;
    private TextView tvTime;
    private TextView tvRight;
    private MyViewPager vpgPhoto;
    private ConstraintLayout background;
    private RelativeLayout appBar;
    private RelativeLayout actionBottom;
    private ImageView imgLeft;
    private View backgroundFake;
    private GravitySnapRecyclerView rvIndicator;
    private ImageView imgShare;
    private ImageView imgEdit;
    private ImageView imgDelete;

    private int mPosition;
    private List<EPhoto> photos;
    private String bucketID;

    private PhotoPagerAdapter pagerAdapter;
    private ImageIndicatorAdapter indicatorAdapter;

    private boolean isShowContent = true;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private OnMediaDeleteListener listener;

    /**
     * Packs the start position and bucket ID into the arguments; a null bucket ID makes
     * onViewCreated use the activity's media list instead of an album query.
     */
    public static ShowPhotoFragment _instance(int position, String bucketId) {
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putString("bucketID", bucketId);
        ShowPhotoFragment f = new ShowPhotoFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_show_photo;
    }

    /**
     * Called with the position of the item being deleted, before it is removed from the list.
     */
    public interface OnMediaDeleteListener {
        void onDelete(int position);
    }

    public void setOnMediaDeleteListener(OnMediaDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listeners read photos and mPosition only when clicked, so they can be attached
        // before the list is loaded.
        initActions();

        EAlbumDAO eAlbumDAO = new EAlbumDAO();

        // "hh" is a 12-hour clock and "aa" adds the AM/PM marker; both formats follow the device
        // locale.
        dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
        timeFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());

        Bundle b = getArguments();
        // Without arguments, nothing is loaded or bound.
        if (b != null) {
            mPosition = b.getInt("position", 0);
            bucketID = b.getString("bucketID");

            if (bucketID == null) {
                photos = new ArrayList<>();
                // Copies into a new ArrayList, so later removals on delete change this list and
                // not the activity's.
                photos.addAll(activity.getMediaInPhotoFragment());
            } else {
                photos = eAlbumDAO.getPhotosInAlbum(activity, bucketID);
            }

            // The position must be inside the loaded list, or get throws. The strip is built
            // before the pager, so it exists when page callbacks start scrolling it.
            initDateTime(photos.get(mPosition));
            initRecyclerView(mPosition);
            initViewPager(mPosition);
        }
    }

    @Override
    public void initViews(View view) {
        tvDate = view.findViewById(R.id.tvDate);
        tvTime = view.findViewById(R.id.tvTime);
        tvRight = view.findViewById(R.id.tvRight);
        vpgPhoto = view.findViewById(R.id.vpgPhoto);
        background = view.findViewById(R.id.background);
        appBar = view.findViewById(R.id.appBar);
        actionBottom = view.findViewById(R.id.actionBottom);
        imgLeft = view.findViewById(R.id.imgLeft);
        backgroundFake = view.findViewById(R.id.backgroundFake);
        rvIndicator = view.findViewById(R.id.rvIndicator);
        imgShare = view.findViewById(R.id.imgShare);
        imgEdit = view.findViewById(R.id.imgEdit);
        imgDelete = view.findViewById(R.id.imgDelete);
    }

    private void initActions() {
        imgLeft.setOnClickListener(v -> activity.onBackPressed());
        tvRight.setOnClickListener(v -> DetailsDialog
                .getInstance(photos.get(mPosition))
                .show(getChildFragmentManager(), DetailsDialog.class.getName()));

        imgShare.setOnClickListener(v -> sharePhoto(photos.get(mPosition).getData()));
        imgEdit.setOnClickListener(v -> {
            // The edit screen opens only from the ad callback, and it reads the photo at mPosition
            // at that moment, not at tap time.
            EAds.showAdsFullBeforeDoAction((object, msg) -> {
                EPhoto photo = photos.get(mPosition);
                Intent intent = new Intent(activity, EditPhotoActivity.class);
                intent.putExtra("data", photo.getData());
                startActivity(intent);
            });
        });
        imgDelete.setOnClickListener(v -> showConfirmDeleteDialog());
    }

    private void initViewPager(int currentPosition) {
        pagerAdapter = new PhotoPagerAdapter(activity, photos);
        vpgPhoto.setAdapter(pagerAdapter);
        vpgPhoto.setCurrentItem(currentPosition);
        vpgPhoto.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.e("TAG", "onPageSelected: " + position);
                // The first and last pages make the strip jump straight there; any other page
                // animates the strip to the thumbnail.
                if (position == 0 || position == photos.size() - 1) {
                    rvIndicator.scrollToPosition(position);
                } else {
                    rvIndicator.smoothScrollToPosition(position);
                }
                // This is the only place mPosition follows swipes; the header, share, edit and
                // delete all rely on it.
                mPosition = position;
                initDateTime(photos.get(position));

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pagerAdapter.setOnPhotoClickListener(() -> {
            if (isShowContent) {
                isShowContent = false;
                // The same four views are hidden on entry and restored on exit; the background
                // switches to black or white with them.
                View[] views = {appBar, actionBottom, rvIndicator, backgroundFake};
                ShowPhotoUtils.showOnlyPhoto(activity, views);
                background.setBackgroundColor(Color.BLACK);
                activity.hideBanner();
            } else {
                isShowContent = true;
                View[] views = {appBar, actionBottom, rvIndicator, backgroundFake};
                ShowPhotoUtils.exitShowOnlyPhoto(activity, views);
                background.setBackgroundColor(Color.WHITE);
                activity.showBanner();
            }
        });
    }

    private void initRecyclerView(final int currentPosition) {
        indicatorAdapter = new ImageIndicatorAdapter(activity, photos);
        indicatorAdapter.setOnIndicatorClickListener(position -> vpgPhoto.setCurrentItem(position, true));
        rvIndicator.setAdapter(indicatorAdapter);

        int width = getResources().getDisplayMetrics().widthPixels;
        // The decoration is built from half the screen width, for example 540 px on a 1080 px wide
        // screen.
        LinearEdgeDecoration itemDecoration = new LinearEdgeDecoration(width / 2);
        rvIndicator.addItemDecoration(itemDecoration);

        // Waits 100 ms, then jumps the strip to the start item; for a middle item it also queues a
        // smooth scroll to the same position in a further post.
        rvIndicator.postDelayed(() -> {
            if (currentPosition == 0 || currentPosition == photos.size() - 1) {
                rvIndicator.scrollToPosition(currentPosition);
            } else {
                rvIndicator.scrollToPosition(currentPosition);
                rvIndicator.post(() -> rvIndicator.smoothScrollToPosition(currentPosition));
            }
        }, 100);

        // Snapping the strip moves the pager, which then fires onPageSelected to update mPosition
        // and the header.
        rvIndicator.setSnapListener(position -> vpgPhoto.setCurrentItem(position, true));
    }


    private void initDateTime(@NonNull EPhoto photo) {
        // The stored added date is multiplied by 1000 because Date takes milliseconds, for example
        // 1,000 becomes 1,000,000 ms.
        String dateTaken = dateFormat.format(new Date(photo.getLongDateAdded() * 1000L));
        String timeTaken = timeFormat.format(new Date(photo.getLongDateAdded() * 1000L));
        tvDate.setText(dateTaken);
        tvTime.setText(timeTaken);

        // Editing is hidden for GIFs and for any MIME type containing "video"; every other type
        // shows the edit button.
        if (photo.getMimeType().equals("image/gif")) {
            imgEdit.setVisibility(View.GONE);
        } else if (photo.getMimeType().contains("video")) {
            imgEdit.setVisibility(View.GONE);
        } else {
            imgEdit.setVisibility(View.VISIBLE);
        }
    }


    private void sharePhoto(String path) {
        MediaUtils.sharePathIntent(activity, path);
    }


    private void showConfirmDeleteDialog() {
        final BottomSheetDialog sheetDialog = new BottomSheetDialog(activity);
        sheetDialog.setContentView(R.layout.dialog_confirm_delete_photo);
        TextView tvTitle = sheetDialog.findViewById(R.id.tvTitle);
        Button btnTop = sheetDialog.findViewById(R.id.btnTop);
        Button btnBottom = sheetDialog.findViewById(R.id.btnBottom);
        if (tvTitle != null) {
            tvTitle.setText(getString(R.string.title_confirm_delete_item_dialog));
        }
        if (btnTop != null) {
            btnTop.setText(R.string.delete_item);
            btnTop.setOnClickListener(v -> {
                // The listener receives the old position while the item is still in the list.
                if (listener != null) {
                    listener.onDelete(mPosition);
                }

                EPhoto photo = photos.get(mPosition);
                photos.remove(photo);
                // With 5 items, deleting index 4 leaves a size of 4, which equals mPosition, so
                // the whole strip is refreshed; deleting index 2 uses notifyItemRemoved(2)
                // instead.
                if (mPosition == photos.size() || mPosition == 0) {
                    indicatorAdapter.notifyDataSetChanged();
                } else {
                    indicatorAdapter.notifyItemRemoved(mPosition);
                }
                // The pager shares the same list, so it is told to reload after the removal.
                pagerAdapter.notifyDataSetChanged();

                // move photo to recycle bin
                MoveOneToRecycleBinTask moveOneToRecycleBinTask
                        = new MoveOneToRecycleBinTask(activity, () -> {
                    // The broadcast is sent from the task's completion callback; the item's ID is
                    // attached only in album mode.
                    Intent intent = new Intent("delete.photo");
                    if (bucketID != null) {
                        intent.putExtra("id_one", photo.get_id());
                    }
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                });
                moveOneToRecycleBinTask.execute(photo);

                // An empty list leaves the screen. Otherwise the index is clamped: deleting index
                // 4 of 5 leaves mPosition 4 with size 4, so it becomes 3.
                if (photos.size() == 0) {
                    activity.onBackPressed();
                } else {
                    if (mPosition >= photos.size()) {
                        mPosition = photos.size() - 1;
                    }
                    initDateTime(photos.get(mPosition));
                }

                sheetDialog.dismiss();
            });
        }
        if (btnBottom != null) {
            btnBottom.setOnClickListener(v -> sheetDialog.dismiss());
        }
        sheetDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // If the view is destroyed during photo-only mode, the hidden views and the banner are
        // brought back.
        if (!isShowContent) {
            View[] views = {appBar, actionBottom, rvIndicator, backgroundFake};
            ShowPhotoUtils.exitShowOnlyPhoto(activity, views);
            activity.showBanner();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The camera button is shown again only when the list came from the activity, not from an
        // album.
        if (bucketID == null) {
            activity.showFabCamera();
        }
    }
}
