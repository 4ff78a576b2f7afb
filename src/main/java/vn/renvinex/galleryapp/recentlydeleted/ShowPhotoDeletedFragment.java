/*
 * Shows recycle-bin photos full screen in a swipeable pager with a strip of thumbnails, and lets
 * the user permanently delete or recover the photo on screen. The grid position from the arguments
 * is reduced by one to index this fragment's own list, loaded fresh from the DAO. mPosition tracks
 * the current page. Paging, thumbnail snapping and thumbnail taps drive one another, and each page
 * change refreshes the date and time. After a delete or recover, the listener receives mPosition +
 * 1 so the caller can drop the same item from its grid.
 */
package vn.renvinex.galleryapp.recentlydeleted;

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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.asynctask.RecoverOneTask;
import vn.renvinex.galleryapp.eephoto.LinearEdgeDecoration;
import vn.renvinex.galleryapp.fragment.BaseFragment;
import vn.renvinex.galleryapp.util.ShowPhotoUtils;

public class ShowPhotoDeletedFragment extends BaseFragment
{
    private TextView tvDate;
    private TextView tvTime;
    private TextView tvDelete;
    private TextView tvRecover;
    private ViewPager vpgPhoto;
    private ConstraintLayout background;
    private RelativeLayout appBar;
    private RelativeLayout actionBottom;
    private ImageView imgLeft;
    private View backgroundFake;
    private GravitySnapRecyclerView rvIndicator;
    
    private ImageIndicatorAdapter indicatorAdapter;
    private PhotoDeletedPagerAdapter pagerAdapter;
    
    private RecentlyDeletedDAO dao;
    private List<PhotoDeleted> photos;
    /**
     * True while the bars and thumbnails are visible; a tap on the photo flips it.
     */
    private boolean isShowContent = true;
    /**
     * Built in onViewCreated with the device locale; initDateTime needs them before its first
     * call.
     */
    private SimpleDateFormat dateFormat, timeFormat;
    /**
     * Index of the current page in photos, which has no leading entry, so it is one less than the
     * grid position.
     */
    private int mPosition;
    /**
     * Told which grid position to remove. It may be unset, so every call is guarded.
     */
    private OnMediumRemoveListener listener;
    
    public interface OnMediumRemoveListener
    {
        void onRemove(int position);
    }
    
    /**
     * Stores the tapped grid position under "position" for onViewCreated to read.
     */
    public static ShowPhotoDeletedFragment _instance(int position)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        ShowPhotoDeletedFragment fragment = new ShowPhotoDeletedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    
    public void setListener(OnMediumRemoveListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    public int getLayout()
    {
        return R.layout.e_fragment_show_photo_deleted;
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        initActions();
        dao = new RecentlyDeletedDAO(activity);
        dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
        timeFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
        
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            mPosition = bundle.getInt("position", 0);
            // Grid position 0 is the leading entry, not a photo, so only positive values open the
            // viewer; for example grid position 3 becomes index 2.
            if (mPosition > 0)
            {
                mPosition--;
                photos = dao.getPhotosDeleted();
                // getLongDateAdded is multiplied by 1000 before it becomes a Date, so a value of
                // 1000 becomes 1000000 ms.
                initDateTime((photos.get(mPosition).getLongDateAdded() * 1000L));
                initRecyclerView(mPosition);
                initViewPager(mPosition);
            }
        }
    }
    
    @Override
    public void initViews(View view)
    {
        tvDate = view.findViewById(R.id.tvDate);
        tvTime = view.findViewById(R.id.tvTime);
        vpgPhoto = view.findViewById(R.id.vpgPhoto);
        background = view.findViewById(R.id.background);
        appBar = view.findViewById(R.id.appBar);
        actionBottom = view.findViewById(R.id.actionBottom);
        imgLeft = view.findViewById(R.id.imgLeft);
        backgroundFake = view.findViewById(R.id.backgroundFake);
        rvIndicator = view.findViewById(R.id.rvIndicator);
        tvDelete = view.findViewById(R.id.tvDelete);
        tvRecover = view.findViewById(R.id.tvRecover);
    }
    
    private void initActions()
    {
        imgLeft.setOnClickListener(view -> activity.onBackPressed());
    
        tvDelete.setOnClickListener(view -> showConfirmDeleteDialog());
        tvRecover.setOnClickListener(view -> showConfirmRecoverDialog());
    }
    
    private void initDateTime(long timestamp)
    {
        // Both strings come from the same instant: a month-name date and a 12-hour time with an
        // AM/PM marker.
        String date = dateFormat.format(new Date(timestamp));
        String time = timeFormat.format(new Date(timestamp));
        
        tvDate.setText(date);
        tvTime.setText(time);
    }
    
    private void initRecyclerView(int position)
    {
        indicatorAdapter = new ImageIndicatorAdapter(activity, photos);
        // Tapping a thumbnail moves the pager, which in turn scrolls the strip through
        // onPageSelected.
        indicatorAdapter.setOnIndicatorClickListener(index -> vpgPhoto.setCurrentItem(index, true));
        rvIndicator.setAdapter(indicatorAdapter);
    
        // The edge decoration gets half the screen width in pixels, e.g. 540 on a 1080-pixel-wide
        // screen.
        int edgeWidth = getResources().getDisplayMetrics().widthPixels / 2;
        LinearEdgeDecoration edgeDecoration = new LinearEdgeDecoration(edgeWidth);
        rvIndicator.addItemDecoration(edgeDecoration);
    
        // After a 100 ms delay the strip jumps to the target, then a smooth scroll posted
        // afterwards settles it there.
        rvIndicator.postDelayed(() ->
        {
            rvIndicator.scrollToPosition(position);
            rvIndicator.post(() -> rvIndicator.smoothScrollToPosition(position));
        }, 100);
        // Snapping the strip onto a thumbnail also moves the pager, keeping both on the same
        // index.
        rvIndicator.setSnapListener(index -> vpgPhoto.setCurrentItem(index, true));
    }
    
    private void initViewPager(int position)
    {
        pagerAdapter = new PhotoDeletedPagerAdapter(activity, photos);
        vpgPhoto.setAdapter(pagerAdapter);
        // The opening page is set before the listener is added, so it triggers no onPageSelected;
        // its date comes from onViewCreated instead.
        vpgPhoto.setCurrentItem(position);
        vpgPhoto.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                Log.e("TAG", "onPageSelected: " + position);
                rvIndicator.smoothScrollToPosition(position);
                // mPosition follows the pager so the delete and recover buttons act on the photo
                // on screen.
                mPosition = position;
                initDateTime((photos.get(position).getLongDateAdded() * 1000L));
            }
            
            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }
        });
        
        pagerAdapter.setOnPhotoClickListener(() ->
        {
            // Hides the app bar, bottom actions, thumbnails and overlay over a black background,
            // or restores them on white.
            if (isShowContent)
            {
                isShowContent = false;
                View[] views = {appBar, actionBottom, rvIndicator, backgroundFake};
                ShowPhotoUtils.showOnlyPhoto(activity, views);
                background.setBackgroundColor(Color.BLACK);
            }
            else
            {
                isShowContent = true;
                View[] views = {appBar, actionBottom, rvIndicator, backgroundFake};
                ShowPhotoUtils.exitShowOnlyPhoto(activity, views);
                background.setBackgroundColor(Color.WHITE);
            }
        });
    }
    
    private void showConfirmDeleteDialog()
    {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(R.layout.dialog_confirm_delete_photo);
        
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        Button btnTop = dialog.findViewById(R.id.btnTop);
        Button btnBottom = dialog.findViewById(R.id.btnBottom);
        
        if (tvTitle != null)
        {
            tvTitle.setText(getString(R.string.title_confirm_delete_item_deleted_dialog));
        }
        
        if (btnTop != null)
        {
            btnTop.setText(R.string.delete_item);
            btnTop.setOnClickListener(view ->
            {
                // The caller is notified before this list changes; mPosition + 1 adds back the
                // grid's leading entry.
                if (listener != null)
                {
                    listener.onRemove(mPosition + 1);
                }
                
                PhotoDeleted photo = photos.get(mPosition);
    
                File file = new File(photo.getNewData());
                if (file.exists())
                {
                    file.delete();
                }
                
                // The moved file goes first, then the DAO row, and only then the entry in photos.
                dao.deleteFromRecycleBin(photo);
                
                photos.remove(mPosition);
    
                // After the removal, mPosition == photos.size() means the last photo was removed.
                // That case and removing the first photo refresh the whole strip; other removals
                // animate just that item.
                if (mPosition == photos.size() || mPosition == 0)
                {
                    indicatorAdapter.notifyDataSetChanged();
                }
                else
                {
                    indicatorAdapter.notifyItemRemoved(mPosition);
                }
                
                // The pager adapter is refreshed in full after every removal.
                pagerAdapter.notifyDataSetChanged();
                
                // When nothing is left to show, the viewer closes itself. Otherwise the photo that
                // took this index gets no page-selected callback, so its date and time are set here.
                if (photos.size() == 0)
                {
                    activity.onBackPressed();
                }
                else
                {
                    initDateTime((photos.get(mPosition).getLongDateAdded() * 1000L));
                }
                
                dialog.dismiss();
            });
        }
        
        if (btnBottom != null)
        {
            btnBottom.setOnClickListener(view -> dialog.dismiss());
        }
        
        dialog.show();
    }
    
    private void showConfirmRecoverDialog()
    {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(R.layout.dialog_confirm_recover_photo);
        
        Button btnTop = dialog.findViewById(R.id.btnTop);
        Button btnBottom = dialog.findViewById(R.id.btnBottom);
        
        if (btnTop != null)
        {
            btnTop.setOnClickListener(view ->
            {
                if (listener != null)
                {
                    listener.onRemove(mPosition + 1);
                }
                
                // Unlike delete, the file and row are left to RecoverOneTask, whose callback
                // broadcasts "recover" with a count of 1.
                RecoverOneTask recoverTask = new RecoverOneTask(activity, () ->
                {
                    Intent intent = new Intent("recover");
                    intent.putExtra("recover_count", 1);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                });
                // The photo is handed to the task before it leaves photos, since the removal
                // shifts later entries into mPosition.
                recoverTask.execute(photos.get(mPosition));
                
                photos.remove(mPosition);
    
                if (mPosition == photos.size() || mPosition == 0)
                {
                    indicatorAdapter.notifyDataSetChanged();
                }
                else
                {
                    indicatorAdapter.notifyItemRemoved(mPosition);
                }
                pagerAdapter.notifyDataSetChanged();
                
                // An empty list closes the viewer; otherwise the photo now at mPosition gets its
                // date shown.
                if (photos.size() == 0)
                {
                    activity.onBackPressed();
                }
                else
                {
                    initDateTime((photos.get(mPosition).getLongDateAdded() * 1000L));
                }
                
                dialog.dismiss();
            });
        }
        
        if (btnBottom != null)
        {
            btnBottom.setOnClickListener(view -> dialog.dismiss());
        }
        
        dialog.show();
    }
}
