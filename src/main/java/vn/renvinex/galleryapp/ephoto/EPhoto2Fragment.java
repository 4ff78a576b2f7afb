/*
 * Shows the whole media library in three sticky-header grids inside a ViewFlipper, grouped by
 * year, month and day at children 0, 1 and 2. The media is loaded once on a background thread, and
 * the three adapters are then built on the UI thread around that one shared list, so a removal
 * from mMedia reaches every grid after notifyDataChanged. Tapping a year or month cell steps
 * forward to the next finer grid and scrolls it so the tapped photo lands near the same height,
 * while the left label steps back. Only the day grid supports selection mode, whose share,
 * add-to-album and delete buttons belong to the hosting activity.
 */
package vn.renvinex.galleryapp.ephoto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.ealbum.AddToAlbumFragment;
import vn.renvinex.galleryapp.eephoto.ShowPhotoFragment;
import vn.renvinex.galleryapp.eview.gridstickyheader.StickyGridHeadersGridView;
import vn.renvinex.galleryapp.fragment.BaseFragment;
import vn.renvinex.galleryapp.model.EPhoto;
import vn.renvinex.galleryapp.util.EUtils;
import vn.renvinex.galleryapp.util.MediaUtils;

public class EPhoto2Fragment extends BaseFragment implements AdapterView.OnItemClickListener {


    // Views
    private TextView tvLeft, tvRight, tvTitle;
    private ProgressBar prbLoading;
    private ViewFlipper viewFlipper;
    private StickyGridHeadersGridView gridMonth;
    private StickyGridHeadersGridView gridDay;
    private StickyGridHeadersGridView gridYear;
    /**
     * Ordered year, month, day so that the flipper's displayed-child index picks the matching
     * grid; it stays null until loading finishes.
     */
    private StickyGridHeadersGridView[] gridViews;

    private EPhoto2Adapter yearAdapter;
    private EPhoto2Adapter monthAdapter;
    private EPhoto2Adapter dayAdapter;

    // Data
    private List<EPhoto> mMedia;

    /**
     * True while selection mode is on. In that mode a tap on the day grid toggles selection, and
     * the back key leaves the mode instead of leaving the screen.
     */
    private boolean photoSelected = false;
    private BroadcastReceiver broadcastReceiver;

    @Override
    public void onResume() {
        super.onResume();
        // The null check means only the first resume registers a receiver, so later resumes add no
        // second one; onDestroy unregisters it.
        if (broadcastReceiver == null) {
            IntentFilter filter = new IntentFilter();
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                }
            };
            LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("TAG", "onViewCreated: EPhoto2Fragment" );
        // Runs once the view exists, so getView() inside onFakeBackPressed is non-null and the
        // back-key listener gets attached.
        initActions();
        initGridView();
    }

    @Override
    public void initViews(View mView) {
        tvLeft = mView.findViewById(R.id.tvLeft);
        tvRight = mView.findViewById(R.id.tvRight);
        tvTitle = mView.findViewById(R.id.tvTitle);
        viewFlipper = mView.findViewById(R.id.view_flipper);
        gridDay = mView.findViewById(R.id.grid_day);
        gridMonth = mView.findViewById(R.id.grid_month);
        gridYear = mView.findViewById(R.id.grid_year);
        prbLoading = mView.findViewById(R.id.prbLoading);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_photos;
    }

    private void initActions() {

        onFakeBackPressed();
        // Steps back one grid. At child 0 this label is hidden because nothing is coarser; at
        // child 1 the select button is hidden because it belongs to the day grid.
        tvLeft.setOnClickListener(v -> {
            viewFlipper.showPrevious();
            if (viewFlipper.getDisplayedChild() == 0) {
                tvLeft.setVisibility(View.GONE);
                tvTitle.setText(getString(R.string.years));
            } else if (viewFlipper.getDisplayedChild() == 1) {
                tvLeft.setText(getString(R.string.years));
                tvTitle.setText(getString(R.string.months));
                tvRight.setVisibility(View.GONE);
            }
        });
        tvRight.setOnClickListener(v -> toggleSelectionMode());
        activity.imgShare.setOnClickListener(v -> sharePhotos());
        activity.imgAddToAlbum.setOnClickListener(v -> addToAlbum());
        activity.imgDelete.setOnClickListener(v -> showConfirmDeleteDialog());
    }

    private void onFakeBackPressed() {
        if (getView() == null) {
            return;
        }
        // The root view must be focusable and hold focus to receive key events, or the back
        // listener below never fires.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            // Only the key-up of back is handled and consumed; every other key event returns false
            // and passes through.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                if (photoSelected) {
                    // Mirrors the exit branch of toggleSelectionMode.
                    photoSelected = false;
                    activity.actionBottom.setVisibility(View.GONE);
                    tvRight.setText(getString(R.string.select));
                    tvRight.setTypeface(null, Typeface.NORMAL);
                    tvTitle.setText(getString(R.string.photos));
                    tvLeft.setVisibility(View.VISIBLE);
                    dayAdapter.clearSelection();
                    toggleActionBottom(false);
                } else {
                    activity.onBackPressed();
                }
                return true;
            }
            return false;
        });

    }

    private void initGridView() {
        EPhotoDAO ePhotoDAO = new EPhotoDAO(getContext());
        // The day grid is shown first; the progress bar stays visible until the data arrives.
        viewFlipper.setDisplayedChild(2);
        ensureBackgroundThread(() -> {
            // Media is read off the UI thread, and views and adapters are only set up inside
            // runOnUiThread.
            mMedia = new ArrayList<>();
            mMedia.addAll(ePhotoDAO.getAllMedia());
            runOnUiThread(() -> {
                prbLoading.setVisibility(View.GONE);
                gridViews = new StickyGridHeadersGridView[]{gridYear, gridMonth, gridDay};
                // All three adapters wrap the same mMedia list, so their positions, and therefore
                // their item ids, refer to the same photos.
                dayAdapter = new EPhoto2Adapter(activity, mMedia, EPhoto2Adapter.GROUP_BY_DAY);
                gridDay.setAdapter(dayAdapter);
                gridDay.setOnItemClickListener(this);

                monthAdapter = new EPhoto2Adapter(activity, mMedia, EPhoto2Adapter.GROUP_BY_MONTH);
                gridMonth.setAdapter(monthAdapter);
                gridMonth.setOnItemClickListener(this);

                yearAdapter = new EPhoto2Adapter(activity, mMedia, EPhoto2Adapter.GROUP_BY_YEAR);
                gridYear.setAdapter(yearAdapter);
                gridYear.setOnItemClickListener(this);
            });
        });
    }


    /**
     * Returns the shared list itself, not a copy.
     */
    public List<EPhoto> getMedia() {
        return mMedia;
    }

    @Override
    public void onItemClick(AdapterView<?> gridView, View view, int position, long id) {
        Log.e("TAG", "onItemClick: " + position);
        // A tap on the day grid either toggles selection or opens the viewer; a tap on the year or
        // month grid zooms into the next grid.
        if (gridView == gridDay) {
            if (photoSelected) {
                dayAdapter.toggleSelection(position);
                int selectedItemCount = dayAdapter.getSelectedItemCount();
                activity.actionBottom.setVisibility(View.VISIBLE);
                // With nothing selected, the action bar stays visible but its buttons are
                // disabled.
                if (selectedItemCount == 0) {
                    tvTitle.setText(getString(R.string.select_items));
                    toggleActionBottom(false);
                } else {
                    toggleActionBottom(true);
                    tvTitle.setText(getResources().getQuantityString(
                            R.plurals.items_selected, selectedItemCount, selectedItemCount));
                }
            } else {
                // The viewer gets the tapped position in mMedia. When it reports a deletion, that
                // entry is removed from the shared list and all three grids refresh.
                ShowPhotoFragment photoFragment = ShowPhotoFragment.
                        _instance(position, null);
                photoFragment.setOnMediaDeleteListener(deletedPosition -> {
                    mMedia.remove(deletedPosition);
                    notifyDataChanged();
                });
                activity.addPopUpFragment(photoFragment, ShowPhotoFragment.class.getName(),
                        ShowPhotoFragment.class.getName(), false);
                activity.hideFabCamera();
            }
        } else {
            // The center of the tapped cell, in the grid's coordinates, tells switchGridAndScroll
            // how far down the screen the photo was.
            Point centerPoint = getCenterPoint(view);
            switchGridAndScroll(true, id, centerPoint.x, centerPoint.y);
        }
    }

    /**
     * Scans the grid in order and returns the first position whose item id matches, or -1 if none
     * does.
     */
    private int findPositionForId(long id, AbsListView grid) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (id == grid.getItemIdAtPosition(i)) {
                return i;
            }
        }
        return -1;
    }

    public Point getCenterPoint(View view) {
        int viewLeft = view.getLeft();
        int viewTop = view.getTop();
        int viewRight = view.getRight();
        int viewBottom = view.getBottom();

        return new Point((viewLeft + viewRight) / 2,
                (viewTop + viewBottom) / 2);
    }

    public void switchGridAndScroll(final boolean switchForward,
                                     final long rowId, final int x, final int y) {
        final int viewFlipperWidth = viewFlipper.getWidth();
        final int currentDisplayedGridIndex = viewFlipper.getDisplayedChild();
        // Adding the child count before the modulo keeps the index non-negative. With three
        // children, stepping back from 0 gives (0 - 1 + 3) % 3 = 2, and stepping forward from 0
        // gives 1.
        final int nextDisplayedGridIndex = (currentDisplayedGridIndex +
                (switchForward ? 1 : -1) + viewFlipper.getChildCount()) % viewFlipper.getChildCount();
        final StickyGridHeadersGridView sourceGrid = gridViews[currentDisplayedGridIndex];
        int sourceColumnWidth = sourceGrid.getColumnWidth();
        final StickyGridHeadersGridView targetGrid = gridViews[nextDisplayedGridIndex];
        int targetColumnWidth = targetGrid.getColumnWidth();

        int destRowPos = findPositionForId(rowId, targetGrid);
        // For each target position up to the destination, ys holds the estimated top y of that
        // position's row, rebuilt from the column count and cell sizes rather than read from
        // views.
        int[] ys = new int[Math.min(targetGrid.getCount(), destRowPos + 1)];
        int currentY = 0;
        // Integer division: a flipper 1080 px wide with 120 px columns gives 9 columns.
        int columnCount = viewFlipperWidth / targetColumnWidth;

        int headerPlaceholderHeight = EUtils.dpToPx(56.0F);
        int lastItemHeight = 0;
        for (int i = 0; i < ys.length; i++) {
            // Row height is decided at the start of each row. Ids -1 and -3 mark header
            // placeholder rows, estimated at 56 dp, and photo rows are square cells one column
            // width tall; currentY first adds the height of the previous row.
            if (i % columnCount == 0) {
                currentY += i != 0 ? lastItemHeight : 0;
                long thisItemId = targetGrid.getItemIdAtPosition(i);
                lastItemHeight = (thisItemId == -3 || thisItemId == -1)
                        ? headerPlaceholderHeight : targetColumnWidth;
                Log.d("TAG", "i=" + i + ", " + "itemId=" + thisItemId + ", " + "newY=" + currentY);
            }

            ys[i] = currentY;
        }

        // The ys[destRowPos] should now contain the y-value of the top of the row
        // Find closest element on Y axis
        int bestPos = destRowPos;
        int scroll = Integer.MAX_VALUE;
        // Walks back from the destination while the distance shrinks and stops at the first
        // increase. With 120 px rows, no headers and y = 300, the destination row gives |0 + 60 -
        // 300| = 240, one row up gives 120, two rows up 0 and three rows up 120, so bestPos ends
        // in the row two above. Equal distances within a row do not stop the loop, so bestPos ends
        // at the first position of that row.
        for (int i = destRowPos; i >= 0; i--) {
            Log.d("TAG", "ys[" + i + "] = " + ys[i]);
            // Distance between the tapped center y and where the destination cell's center would
            // fall if row i were at the top of the grid.
            int newScroll = Math.abs(ys[destRowPos] - ys[i] + (targetColumnWidth / 2) - y);

            if (newScroll > scroll) {
                break;
            }
            scroll = newScroll;
            bestPos = i;
        }
        // Scroll to position
        scrollGridToPosition(targetGrid, bestPos, this, null);
        // The target grid was scrolled before this line, so it appears already at the chosen
        // position.
        viewFlipper.setDisplayedChild(nextDisplayedGridIndex);
        // Index 1 labels the back button for years; index 2 labels it for months and shows the
        // select button, which only the day grid uses.
        if (nextDisplayedGridIndex == 1) {
            tvLeft.setVisibility(View.VISIBLE);
            tvLeft.setText(getString( R.string.years));
            tvTitle.setText(getString(R.string.months));
        } else if (nextDisplayedGridIndex == 2) {
            tvLeft.setText(getString(R.string.months));
            tvTitle.setText(getString(R.string.photos));
            tvRight.setVisibility(View.VISIBLE);
        }
    }

    private void scrollGridToPosition(final AbsListView grid, final int position,
                                      final Fragment fragment, final Animation animation) {
        // A selection set before layout may not stick, so after forcing a layout the position is
        // set again on the next global layout pass. The listener removes itself, so it runs only
        // once.
        grid.setSelection(position);
        grid.forceLayout();
        final ViewTreeObserver observer = grid.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                observer.removeOnGlobalLayoutListener(this);
                grid.setSelection(position);
            }
        });
    }

    private void notifyDataChanged() {
        // All three adapters are notified because they share mMedia.
        dayAdapter.notifyDataSetChanged();
        monthAdapter.notifyDataSetChanged();
        yearAdapter.notifyDataSetChanged();
    }

    private void toggleSelectionMode() {
        // The mode is read from the action bar's visibility, not from photoSelected.
        if (activity.actionBottom.getVisibility() == View.GONE) {
            photoSelected = true;
            activity.actionBottom.setVisibility(View.VISIBLE);
            tvRight.setText(getString( R.string.cancel));
            tvRight.setTypeface(null, Typeface.BOLD);
            tvTitle.setText(getString( R.string.select_items));
            tvLeft.setVisibility(View.GONE);
        } else {
            photoSelected = false;
            activity.actionBottom.setVisibility(View.GONE);
            tvRight.setText(getString( R.string.select));
            tvRight.setTypeface(null, Typeface.NORMAL);
            tvTitle.setText(getString( R.string.photos));
            tvLeft.setVisibility(View.VISIBLE);
            // Leaving the mode clears the day grid's selection and disables the three action
            // buttons.
            dayAdapter.clearSelection();
            toggleActionBottom(false);
        }
    }

    private void toggleActionBottom(boolean isEnable) {
        activity.imgDelete.setEnabled(isEnable);
        activity.imgAddToAlbum.setEnabled(isEnable);
        activity.imgShare.setEnabled(isEnable);
    }

    private void deletePhotos() {
        // The selection must be read before toggleSelectionMode clears it. removeAll drops every
        // entry equal to a selected photo from the shared in-memory list, and the grids are then
        // redrawn.
        List<EPhoto> ePhotoList = dayAdapter.getSelectedItems();
        mMedia.removeAll(ePhotoList);
        notifyDataChanged();
        toggleSelectionMode();
    }

    private void addToAlbum() {
        activity.hideFabCamera();
        // getSelectedItems builds a new ArrayList, so this cast holds.
        AddToAlbumFragment addToAlbumFragment = AddToAlbumFragment.
                _instance((ArrayList<EPhoto>) dayAdapter.getSelectedItems(), null);
        activity.addFragmentSlideUp(addToAlbumFragment, AddToAlbumFragment.class.getName(),
                AddToAlbumFragment.class.getName());
    }

    private void sharePhotos() {
        // Shares the data paths of the selected photos, in ascending position order.
        List<String> sharePhotos = dayAdapter.getSelectedPaths();
        MediaUtils.sharePathsIntent(activity, sharePhotos);
    }

    private void showConfirmDeleteDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(R.layout.dialog_confirm_delete_photo);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        Button btnTop = dialog.findViewById(R.id.btnTop);
        Button btnBottom = dialog.findViewById(R.id.btnBottom);
        // The count chooses the plural form for both the title and the confirm button.
        int selectedItemCount = dayAdapter.getSelectedItemCount();
        // Views are looked up in the dialog's content and may be null, hence each check.
        if (tvTitle != null) {
            tvTitle.setText(getResources().getQuantityString(R.plurals.delete_items_title,
                    selectedItemCount, selectedItemCount));
        }

        if (btnTop != null) {
            btnTop.setText(getResources().getQuantityString(R.plurals.delete_items_button,
                    selectedItemCount, selectedItemCount));
            // Confirming deletes the selection and then closes the dialog; the other button only
            // closes it.
            btnTop.setOnClickListener(v -> {
                deletePhotos();
                dialog.dismiss();
            });
        }

        if (btnBottom != null) {
            btnBottom.setOnClickListener(v -> dialog.dismiss());
        }
        dialog.show();
    }
}
