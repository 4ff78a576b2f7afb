/*
 * Shows every photo from the DAO in three sticky-header grids, grouped by year, month and day,
 * held in one ViewFlipper. All three adapters read the same mMedia list, so each change to that
 * list is followed by notifyDataChanged. A local broadcast receiver, registered in onViewCreated
 * and unregistered in onDestroyView, updates the list when photos are deleted, recovered, edited
 * or added to albums elsewhere. Tapping a year or month cell moves to the next finer grid and
 * scrolls it near the tapped item. The day grid also has a selection mode that drives the
 * activity's share, add-to-album and delete bar.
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
import vn.renvinex.galleryapp.asynctask.MoveToRecycleBinTask;
import vn.renvinex.galleryapp.ealbum.AddToAlbumFragment;
import vn.renvinex.galleryapp.eephoto.ShowPhotoFragment;
import vn.renvinex.galleryapp.eview.gridstickyheader.StickyGridHeadersGridView;
import vn.renvinex.galleryapp.fragment.BaseFragment;
import vn.renvinex.galleryapp.model.EPhoto;
import vn.renvinex.galleryapp.util.EUtils;
import vn.renvinex.galleryapp.util.MediaUtils;

public class EPhotoFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private TextView tvLeft, tvRight, tvTitle;
    private ViewFlipper viewFlipper;
    /**
     * The flipper's child index is used to pick the grid, so child 0 is treated as years, 1 as
     * months and 2 as days.
     */
    private StickyGridHeadersGridView gridDay, gridMonth, gridYear;
    /**
     * Filled as {year, month, day}, matching those flipper child indices; it is null until the
     * first load finishes.
     */
    private StickyGridHeadersGridView[] gridViews;
    /**
     * All three are created over the same mMedia instance, so they never hold separate copies of
     * the data.
     */
    private EPhoto2Adapter dayAdapter, monthAdapter, yearAdapter;
    private BroadcastReceiver broadcastReceiver;
    /**
     * True while the day grid is in multi-select mode; onItemClick reads it to choose between
     * toggling a selection and opening a photo.
     */
    private boolean photoSelected = false;
    private ProgressBar prbLoading;
    EPhotoDAO dao;
    /**
     * Shared backing list for all adapters; new items are inserted at index 0 so they appear
     * first.
     */
    List<EPhoto> mMedia;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads lazily on the calling thread the first time, then returns the cached list, including
     * any later additions and removals.
     */
    public List<EPhoto> getMedia() {
        if (mMedia == null) {
            mMedia = dao.getAllMedia();
            return mMedia;
        } else {
            return mMedia;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration at the end of onViewCreated, so the receiver does not
        // outlive this view.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dao = new EPhotoDAO(getContext());
        // initActions uses tvLeft, tvRight and tvTitle, so initViews must already have bound them.
        initActions();
        initGridView();

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Prepending "" turns a null action into the text "null", so the equals checks
                // below never dereference null.
                String action = "" + intent.getAction();
                Log.e("TAG", "EPhotoFragment onReceive: " + action);

                if (action.equals("delete.album")) {
                    String path = intent.getStringExtra("album.path");
                    if (path != null) {
                        List<EPhoto> list = new ArrayList<>();
                        for (EPhoto media : mMedia) {
                            // Matches by substring, so any photo whose data path contains the
                            // album path is dropped from the grids.
                            if (media.getData().contains(path)) {
                                list.add(media);
                            }
                        }
                        mMedia.removeAll(list);
                        notifyDataChanged();
                    }
                }

                if (action.equals("recover")) {
                    ensureBackgroundThread(() -> {
                        // A count of 0, also the default when the extra is absent, exits early, so
                        // no DAO query runs.
                        int count = intent.getIntExtra("recover_count", 0);
                        Log.e("TAG", "onReceive: recover " + count);
                        if (count == 0) return;
                        // The DAO is queried off the UI thread for the newest count items; these
                        // are then prepended, so they show first.
                        List<EPhoto> mediaList = dao.getNewMedia(count);
                        // The list the adapters read is changed on the UI thread, then they are
                        // notified.
                        runOnUiThread(() -> { mMedia.addAll(0, mediaList); notifyDataChanged(); });
                    });
                }

                if (action.equals("delete.photo")) {
                    ensureBackgroundThread(() -> {
                        String _id = intent.getStringExtra("id_one");
                        Log.e("TAG", "onReceive: id_one " + _id);
                        // A single id in "id_one" takes priority; "id_multi" is read only when it
                        // is missing.
                        if (_id != null) {
                            // If no photo has this id, getMediumById returns null, and removing
                            // null leaves a list with no null entries unchanged.
                            runOnUiThread(() -> { mMedia.remove(getMediumById(_id)); notifyDataChanged(); });
                        } else {
                            ArrayList<String> arrayList = intent.getStringArrayListExtra("id_multi");
                            if (arrayList != null) {
                                runOnUiThread(() -> {
                                    for (String id : arrayList) {
                                        Log.e("TAG", "onReceive: _id " + id);
                                        mMedia.remove(getMediumById(id));
                                    }
                                    notifyDataChanged();
                                });
                            }

                        }
                    });
                }

                if (action.equals("add.to.album")) {
                    ensureBackgroundThread(() -> {
                        int count = intent.getIntExtra("add_count", 0);
                        Log.e("TAG", "onReceive: add " + count);
                        if (count == 0) return;
                        List<EPhoto> mediaList = dao.getNewMedia(count);
                        runOnUiThread(() -> { mMedia.addAll(0, mediaList); notifyDataChanged(); });
                    });
                }

                // The edited copy is fetched by id and added as a new first item; the older entry
                // stays in the list.
                if (action.equals("photo.edited")) {
                    ensureBackgroundThread(() -> {
                        String id = intent.getStringExtra("id");
                        Log.e("TAG", "onReceive: " + id);
                        if (id == null) return;
                        EPhoto editedPhoto = dao.getPhotoEdited(id);
                        runOnUiThread(() -> { mMedia.add(0, editedPhoto); notifyDataChanged(); });
                    });
                }

            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("camera.take.media");
        intentFilter.addAction("delete.album");
        intentFilter.addAction("recover");
        intentFilter.addAction("delete.photo");
        intentFilter.addAction("add.to.album");
        intentFilter.addAction("photo.edited");

        // Local broadcasts reach only receivers in this app process.
        LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_photos;
    }

    @Override
    public void initViews(View view) {
        tvLeft = view.findViewById(R.id.tvLeft);
        tvRight = view.findViewById(R.id.tvRight);
        tvTitle = view.findViewById(R.id.tvTitle);
        viewFlipper = view.findViewById(R.id.view_flipper);
        gridDay = view.findViewById(R.id.grid_day);
        gridMonth = view.findViewById(R.id.grid_month);
        gridYear = view.findViewById(R.id.grid_year);
        prbLoading = view.findViewById(R.id.prbLoading);
    }

    private void initActions() {
        tvLeft.setOnClickListener(v -> {
            // showPrevious steps toward the year grid. At child 0 there is no coarser level, so
            // the back label is hidden.
            viewFlipper.showPrevious();
            if (viewFlipper.getDisplayedChild() == 0) {
                tvLeft.setVisibility(View.GONE);
                tvTitle.setText(getString(R.string.years));

            } else if (viewFlipper.getDisplayedChild() == 1) {
                tvLeft.setText(getString(R.string.years));
                tvTitle.setText(getString(R.string.months));
                // Selection works only in the day grid, so leaving it hides the Select button.
                tvRight.setVisibility(View.GONE);
            }
        });
        tvRight.setOnClickListener(v -> toggleSelectionMode());
        activity.imgShare.setOnClickListener(v -> sharePhotos());
        activity.imgAddToAlbum.setOnClickListener(v -> addToAlbum());
        activity.imgDelete.setOnClickListener(v -> showConfirmDeleteDialog());
    }

    /**
     * Back is handled in order: first pop a pushed fragment, then leave selection mode, and only
     * then ask to exit the app.
     */
    public void photoFragmentBackPressed() {
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.popBackStack();
        } else {
            if (photoSelected) {
                photoSelected = false;
                // These steps repeat the cancel branch of toggleSelectionMode. Any change there
                // should be made here too.
                activity.viewPager.setPagingEnabled(true);
                activity.actionBottom.setVisibility(View.GONE);
                tvRight.setText(getString(R.string.select));
                tvRight.setTypeface(null, Typeface.NORMAL);
                tvTitle.setText(getString(R.string.photos));
                tvLeft.setVisibility(View.VISIBLE);
                dayAdapter.clearSelection();
                toggleActionBottom(false);
            } else {
                activity.showConfirmExitDialog();
            }
        }
    }

    private void initGridView() {
        // Starts on the day grid (child 2). Its adapter is set later, once the background load has
        // finished.
        viewFlipper.setDisplayedChild(2);
        ensureBackgroundThread(() -> {
            // mMedia is replaced with a new list on the worker thread. The adapters are built on
            // the UI thread only after this, so they wrap the filled list.
            mMedia = new ArrayList<>();
            mMedia.addAll(dao.getAllMedia());
            runOnUiThread(() -> {
                prbLoading.setVisibility(View.GONE);
                // Adapters and click listeners exist only after this UI step runs, and
                // notifyDataChanged needs all three.
                gridViews = new StickyGridHeadersGridView[]{gridYear, gridMonth, gridDay};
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("TAG", "onItemClick: " + position);
        Log.e("TAG", "onItemClick: " + mMedia.get(position).get_id());
        if (parent == gridDay) {
            if (photoSelected) {
                // In selection mode a tap only toggles that cell. The bar stays visible, but its
                // buttons are enabled only while at least one item is selected.
                dayAdapter.toggleSelection(position);
                int count = dayAdapter.getSelectedItemCount();
                activity.actionBottom.setVisibility(View.VISIBLE);
                if (count == 0) {
                    tvTitle.setText(getString(R.string.select_items));
                    toggleActionBottom(false);
                } else {
                    toggleActionBottom(true);
                    tvTitle.setText(getResources().getQuantityString(R.plurals.items_selected, count, count));
                }
            } else {
                // The grid position is passed to the viewer. Its delete callback removes by that
                // int index, using List.remove(int), not by object.
                ShowPhotoFragment fragment = ShowPhotoFragment._instance(position, null);
                fragment.setOnMediaDeleteListener(deletedPosition -> {
                    mMedia.remove(deletedPosition);
                    notifyDataChanged();
                });
                activity.addPopUpFragment(fragment, ShowPhotoFragment.class.getName(),
                        ShowPhotoFragment.class.getName(), false);
                activity.hideFabCamera();
            }
        } else {
            // The tapped cell's centre, relative to the grid, tells showGridPosition where the
            // user was looking.
            Point center = getCenter(view);
            showGridPosition(true, id, center.x, center.y);
        }
    }

    /**
     * Linear scan of adapter item ids. It returns the first index whose id equals the given one,
     * or -1 if none does.
     */
    private int findPosition(long id, AbsListView gridView) {
        for (int i = 0; i < gridView.getCount(); i++) {
            if (id == gridView.getItemIdAtPosition(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses the view's bounds relative to its parent. Taking min and max keeps the midpoint correct
     * even if the edges come in reverse order.
     */
    private Point getCenter(View view) {
        int minX, maxX, minY, maxY, top, left, bottom, right;
        left = view.getLeft();
        top = view.getTop();
        right = view.getRight();
        bottom = view.getBottom();

        minX = Math.min(left, right);
        maxX = Math.max(left, right);
        minY = Math.min(top, bottom);
        maxY = Math.max(top, bottom);

        return new Point((minX + maxX) / 2, (minY + maxY) / 2);
    }

    /**
     * Maps a tapped item in a coarser grid to the same id in the next grid, then picks a scroll
     * position so it lands near the tapped height.
     */
    private void showGridPosition(boolean next, long id, int xCenter, int yCenter) {
        int mWidth = viewFlipper.getWidth();

        int direction = next ? +1 : -1;
        int displayedChild = viewFlipper.getDisplayedChild();

        int childCount = viewFlipper.getChildCount();

        // Adding childCount before the modulo keeps the result non-negative and wraps at the ends.
        // With 3 children, 2+1+3=6 gives 0 and 0-1+3=2 gives 2.
        int nextChild = (displayedChild + direction + childCount) % childCount;

        int oldColumnWidth = gridViews[displayedChild].getColumnWidth();
        int newColumnWidth = gridViews[nextChild].getColumnWidth();

        StickyGridHeadersGridView newGrid = gridViews[nextChild];
        int newGridPosition = findPosition(id, newGrid);

        int[] ys;
        // Offsets are needed only up to the target index, so the array covers positions 0 to
        // newGridPosition. This requires the id to be found in the new grid.
        ys = new int[Math.min(newGrid.getCount(), newGridPosition + 1)];
        int cumulativeY = 0;
        // For example, a 1080 px wide flipper with 270 px columns gives 4 cells per row.
        int cols = mWidth / newColumnWidth;
        //Hack for empty views
        int firstHeight = EUtils.dpToPx(56.0F);
        int height = 0;
        for (int i = 0; i < ys.length; i++) {
            // Height is set once per row, from the first cell of that row. Each row's start offset
            // is the previous offset plus the previous row's height.
            if (i % cols == 0) {
                if (i != 0) {
                    cumulativeY += height;
                }
                long itemId = newGrid.getItemIdAtPosition(i);
                // Cells with item ids -1 or -3 are given the fixed 56 dp height. All other cells
                // count as square, one column width tall.
                if (itemId == -1 || itemId == -3) {
                    height = firstHeight;
                } else {
                    height = newColumnWidth;
                }
                Log.d("TAG", "i=" + i + ", itemId=" + itemId + ", newY=" + cumulativeY);
            }
            ys[i] = cumulativeY;
        }
        int g = newGridPosition;
        int position = newGridPosition;

        // walk back to the row whose offset best matches the tapped vertical position
        int minDifference = Integer.MAX_VALUE;
        while (g >= 0) {
            Log.d("TAG", "ys[" + g + "] = " + ys[g]);
            // This compares where the target's centre would sit if row g were at the top with the
            // tapped y. For example, with width 270, yCenter 400 and a target at 540: its own row
            // scores |0+135-400|=265, row 270 scores 5, and row 0 scores 275.
            int difference = Math.abs(ys[newGridPosition] - ys[g] + (newColumnWidth / 2) - yCenter);
            // Scores stay equal across cells of one row and fall until the best row is passed. So
            // the walk ends at the first cell of the best-scoring row, 270 in the example.
            if (difference > minDifference) {
                break;
            }
            minDifference = difference;
            position = g;

            g--;
        }

        // The selection is set before the flipper switches children, and again after layout, so
        // the newly shown grid opens at that row.
        setSelectionAfterLayout(newGrid, position, this, null);

        viewFlipper.setDisplayedChild(nextChild);
        // Labels follow the level reached. Child 0 is never reached by drilling, because taps only
        // come from the year and month grids.
        if (nextChild == 1) {
            tvLeft.setVisibility(View.VISIBLE);
            tvLeft.setText(getString(R.string.years));
            tvTitle.setText(getString(R.string.months));
        } else if (nextChild == 2) {
            tvLeft.setText(getString(R.string.months));
            tvTitle.setText(getString(R.string.photos));
            tvRight.setVisibility(View.VISIBLE);
        }
    }

    private void setSelectionAfterLayout(final AbsListView absListView, final int position,
                                         final Fragment fragment, final Animation animation) {
        // The position is set now, and then again once the next global layout pass completes,
        // because a grid that was just shown may lay out again.
        absListView.setSelection(position);
        absListView.forceLayout();
        final ViewTreeObserver viewTreeObserver = absListView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first makes the listener fire once, not on every later layout.
                viewTreeObserver.removeOnGlobalLayoutListener(this);
                absListView.setSelection(position);
            }
        });
    }

    /**
     * Needs all three adapters to exist. Each must be told, because they share one list but group
     * it differently.
     */
    final void notifyDataChanged() {
        dayAdapter.notifyDataSetChanged();
        monthAdapter.notifyDataSetChanged();
        yearAdapter.notifyDataSetChanged();
    }

    private void toggleSelectionMode() {
        // The mode is chosen by whether the bottom bar is showing, not by photoSelected. The two
        // are kept in step in both branches.
        if (activity.actionBottom.getVisibility() == View.GONE) {
            photoSelected = true;
            // Paging is turned off while selecting, so the selection cannot be left by swiping to
            // another page.
            activity.viewPager.setPagingEnabled(false);
            activity.actionBottom.setVisibility(View.VISIBLE);
            tvRight.setText(getString(R.string.cancel));
            tvRight.setTypeface(null, Typeface.BOLD);
            tvTitle.setText(getString(R.string.select_items));
            tvLeft.setVisibility(View.GONE);
        } else {
            photoSelected = false;
            activity.viewPager.setPagingEnabled(true);
            activity.actionBottom.setVisibility(View.GONE);
            tvRight.setText(getString(R.string.select));
            tvRight.setTypeface(null, Typeface.NORMAL);
            tvTitle.setText(getString(R.string.photos));
            tvLeft.setVisibility(View.VISIBLE);
            dayAdapter.clearSelection();
            toggleActionBottom(false);
        }
    }

    private void toggleActionBottom(boolean isActive) {
        activity.imgDelete.setEnabled(isActive);
        activity.imgAddToAlbum.setEnabled(isActive);
        activity.imgShare.setEnabled(isActive);
    }

    private void deletePhotos() {
        // The selection is captured before the task starts. The completion callback then removes
        // exactly these items, even after the adapter's selection is cleared.
        List<EPhoto> media = dayAdapter.getSelectedItems();
        new MoveToRecycleBinTask(activity, () -> {
            for (int i = media.size() - 1; i >= 0; i--) {
                mMedia.remove(media.get(i));
            }
            mMedia.removeAll(media);
            notifyDataChanged();
            // Called while the bar is visible, so this takes the cancel branch: it clears the
            // selection and restores the labels.
            toggleSelectionMode();
            // Sent with no extras. When this fragment's own receiver gets it, both "id_one" and
            // "id_multi" are null, so nothing changes here twice.
            Intent intent = new Intent("delete.photo");
            LocalBroadcastManager.getInstance(activity)
                    .sendBroadcast(intent);
        }).execute(media);

    }

    private void addToAlbum() {
        activity.hideFabCamera();
        // The cast needs getSelectedItems to return an ArrayList instance. Otherwise it throws
        // ClassCastException.
        AddToAlbumFragment fragment = AddToAlbumFragment._instance((ArrayList<EPhoto>)
                dayAdapter.getSelectedItems(), null);
        fragment.setOnAddToAlbumCallback(results -> {
            // The album copies returned by the callback are prepended as new items, and selection
            // mode is then left.
            mMedia.addAll(0, results);
            notifyDataChanged();
            toggleSelectionMode();
        });
        activity.addFragmentSlideUp(fragment,
                AddToAlbumFragment.class.getName(),
                AddToAlbumFragment.class.getName());
    }

    private void sharePhotos() {
        List<String> items = dayAdapter.getSelectedPaths();
        MediaUtils.sharePathsIntent(activity, items);
    }

    private void showConfirmDeleteDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(R.layout.dialog_confirm_delete_photo);

        // This local variable hides the tvTitle field, so only the dialog's title changes.
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        Button btnTop = dialog.findViewById(R.id.btnTop);
        Button btnBottom = dialog.findViewById(R.id.btnBottom);

        int count = dayAdapter.getSelectedItemCount();
        // Views found on a dialog may be absent from its layout, so each one is checked for null
        // before use.
        if (tvTitle != null) {
            // Title and button both use the current selection count for plural forms, for example
            // "1 item" versus "3 items".
            tvTitle.setText(getResources().getQuantityString(R.plurals.delete_items_title, count, count));
        }
        if (btnTop != null) {
            btnTop.setText(getResources().getQuantityString(R.plurals.delete_items_button, count, count));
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

    /**
     * Returns the first photo whose id equals the given one, or null if there is none. Each photo
     * in the list must have a non-null id.
     */
    final EPhoto getMediumById(String id) {
        for (EPhoto media : mMedia) {
            Log.e("TAG", "getMediumById: " + media.get_id());
            if (media.get_id().equals(id)) {
                return media;
            }
        }
        return null;
    }

    /**
     * Adds camera results at the front, newest first, and refreshes all three grids.
     */
    public void addMediaCameraTaken(List<EPhoto> list) {
        mMedia.addAll(0, list);
        notifyDataChanged();
    }


}
