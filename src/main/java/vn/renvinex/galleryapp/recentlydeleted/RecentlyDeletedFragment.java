/*
 * Shows the recycle bin as a four-column grid, drops expired entries when the view is created, and
 * lets the user delete or recover photos one at a time through a pop-up viewer or in bulk through
 * a selection mode. The photos list holds an extra leading entry at index 0, so photos.size() - 1
 * counts real photos and a size of 1 means the bin is empty. Selection state is shared between
 * photoSelected and selectedItems, which is keyed by grid position. The bulk actions take the
 * selected photo objects from the adapter. The delete and recover buttons belong to the host
 * activity and are rewired here.
 */
package vn.renvinex.galleryapp.recentlydeleted;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.asynctask.RecoverTask;
import vn.renvinex.galleryapp.fragment.BaseFragment;

public class RecentlyDeletedFragment extends BaseFragment
{
    private TextView tvEmpty;
    private TextView tvLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private RecyclerView recyclerView;
    
    /**
     * Grid data: index 0 is a leading entry added before the DAO rows, so real photos start at
     * index 1.
     */
    private List<PhotoDeleted> photos;
    private PhotosDeletedAdapter adapter;
    private RecentlyDeletedDAO dao;
    
    /**
     * True while selection mode is on; grid taps then toggle selection instead of opening the
     * viewer.
     */
    private boolean photoSelected = false;
    /**
     * Grid positions tapped in selection mode, created afresh each time the mode is entered; only
     * its size and membership are read here, while the photo objects themselves come from the
     * adapter.
     */
    private SparseBooleanArray selectedItems;
    
    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static RecentlyDeletedFragment _instance()
    {
        Bundle bundle = new Bundle();
        RecentlyDeletedFragment fragment = new RecentlyDeletedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public int getLayout()
    {
        return R.layout.fragment_recently_deleted;
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // initActions sets listeners on tvLeft and tvRight, so it relies on initViews having
        // already assigned the view fields.
        initActions();
        dao = new RecentlyDeletedDAO(activity);
        photos = new ArrayList<>();
        // The leading entry goes in before the stored rows, so each grid position equals its list
        // index with that entry in front.
        photos.add(new PhotoDeleted());
        photos.addAll(dao.getPhotosDeleted());
        
        Log.e("TAG", "onViewCreated: " + photos.get(0).get_id());
        
        // Purge items that have been in the recycle bin for more than 30 days
        Iterator<PhotoDeleted> iterator = photos.iterator();
        while (iterator.hasNext())
        {
            PhotoDeleted photoDeleted = iterator.next();
            // Entries without an id are never parsed or purged.
            if (photoDeleted.get_id() != null)
            {
                // Worked example: 2592000000 ms is 30 × 24 × 3600 × 1000. A photo deleted at time
                // T is kept until T + 2592000000 falls behind the current clock, and then its
                // moved file and its DAO row are removed.
                if (Long.parseLong(photoDeleted.getTimeDeleted()) + 2592000000L - System.currentTimeMillis() < 0)
                {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the list.
                    iterator.remove();
                    File file = new File(photoDeleted.getNewData());
                    if (file.exists())
                    {
                        file.delete();
                    }
                    dao.deleteFromRecycleBin(photoDeleted);
                }
            }
        }
        
        // Only the leading entry left means nothing to show, so the empty state replaces the grid.
        if (photos.size() == 1)
        {
            emptyList();
        }
        
        adapter = new PhotosDeletedAdapter(activity, photos);
        GridLayoutManager lm = new GridLayoutManager(activity, 4);
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // Position 0 takes all four columns, so the leading entry fills the first row and
                // each photo takes one cell.
                return position == 0 ? lm.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);
        
        adapter.setOnClickListener(position ->
        {
            // In selection mode a tap flips that position in selectedItems and relabels the bars.
            // With nothing selected the buttons act on everything, otherwise on the selection.
            if (photoSelected)
            {
                if (selectedItems.get(position, false))
                {
                    selectedItems.delete(position);
                }
                else
                {
                    selectedItems.put(position, true);
                }
                
                if (selectedItems.size() == 0)
                {
                    activity.tvDelete.setText(R.string.delete_all);
                    activity.tvRecover.setText(R.string.recover_all);
                    tvTitle.setText(getString(R.string.select_items));
                }
                else
                {
                    activity.tvDelete.setText(R.string.delete);
                    activity.tvRecover.setText(R.string.recover);
                    tvTitle.setText(getResources().getQuantityString(R.plurals.items_selected, selectedItems.size(),
                            selectedItems.size()));
                }
            }
            else
            {
                // Passes the grid position unchanged. The viewer subtracts one to skip the leading
                // entry and reports back mPosition + 1, so removed is a grid position again here.
                ShowPhotoDeletedFragment fragment = ShowPhotoDeletedFragment._instance(position);
                fragment.setListener(removed ->
                {
                    photos.remove(removed);
                    adapter.notifyItemRemoved(removed);
                    // After the last photo goes, the list is cleared entirely, leading entry
                    // included, and the empty state is shown.
                    if (photos.size() == 1)
                    {
                        photos.clear();
                        emptyList();
                    }
                });
                activity.addPopUpFragment(fragment, ShowPhotoDeletedFragment.class.getName(),
                        ShowPhotoDeletedFragment.class.getName(), false);
            }
        });
    }
    
    @Override
    public void initViews(View view)
    {
        tvLeft = view.findViewById(R.id.tvLeft);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvRight = view.findViewById(R.id.tvRight);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        recyclerView = view.findViewById(R.id.recyclerView);
    }
    
    private void initActions()
    {
        // The back arrow closes the whole fragment, and the right-hand text toggles selection
        // mode. The delete and recover buttons on the activity's bottom bar open confirmation
        // sheets.
        tvLeft.setOnClickListener(view -> activity.removeFragment(this));
        
        tvRight.setOnClickListener(view -> toggleSelectionMode());
        
        activity.tvDelete.setOnClickListener(view -> showConfirmDeleteDialog());
        activity.tvRecover.setOnClickListener(view -> showConfirmRecoverDialog());
    }
    
    /**
     * Back handling has three steps. A pop-up on the back stack, such as the photo viewer, is
     * closed first; otherwise selection mode is left; only when neither applies does the fragment
     * remove itself.
     */
    public void onBackPressed()
    {
        Log.e("TAG", "onFakeBackPressed: " + activity.getSupportFragmentManager().getBackStackEntryCount());
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            activity.popBackStack();
        }
        else
        {
            if (photoSelected)
            {
                turnOffSelectionMode();
                adapter.clearSelections();
            }
            else
            {
                activity.removeFragment(this);
            }
        }
    }
    
    private void toggleSelectionMode()
    {
        // Uses the visibility of the activity's recycle-bin action bar as the on/off state. When
        // hidden, selection starts empty and the labels read delete all and recover all; when
        // shown, the mode is turned off and the adapter selections cleared.
        if (activity.actionRecycleBin.getVisibility() == View.GONE)
        {
            selectedItems = new SparseBooleanArray();
            photoSelected = true;
            adapter.setSelectionMode(true);
            activity.actionRecycleBin.setVisibility(View.VISIBLE);
            
            activity.tvDelete.setText(R.string.delete_all);
            activity.tvRecover.setText(R.string.recover_all);
            
            tvRight.setText(getString(R.string.cancel));
            tvRight.setTypeface(null, Typeface.BOLD);
            
            tvTitle.setText(getString(R.string.select_items));
            tvLeft.setVisibility(View.GONE);
        }
        else
        {
            turnOffSelectionMode();
            adapter.clearSelections();
        }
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
            // An empty selection or one covering every photo counts as all. With 5 photos,
            // photos.size() is 6, so selecting none or all 5 shows 5, while selecting 2 shows 2.
            if (selectedItems.size() == 0 || selectedItems.size() == photos.size() - 1)
            {
                tvTitle.setText(getResources().getQuantityString(R.plurals.delete_completely_items_title,
                        photos.size() - 1, photos.size() - 1));
            }
            else
            {
                tvTitle.setText(getResources().getQuantityString(R.plurals.delete_completely_items_title,
                        selectedItems.size(), selectedItems.size()));
            }
        }
        
        if (btnTop != null)
        {
            if (selectedItems.size() == 0 || selectedItems.size() == photos.size() - 1)
            {
                btnTop.setText(getResources().getQuantityString(R.plurals.delete_items_button, photos.size() - 1,
                        photos.size() - 1));
            }
            else
            {
                btnTop.setText(
                        getResources().getQuantityString(R.plurals.delete_items_button, selectedItems.size(),
                                selectedItems.size()));
            }
            btnTop.setOnClickListener(view ->
            {
                if (selectedItems.size() == 0 || selectedItems.size() == photos.size() - 1)
                {
                    // File deletion and DAO removal run off the main thread. List and adapter
                    // updates are posted back to the UI thread, where the adapter reads photos.
                    ensureBackgroundThread(() ->
                    {
                        for (PhotoDeleted photoDeleted : photos)
                        {
                            // Entries with no id are skipped so no File is built from them.
                            if (photoDeleted.get_id() == null)
                            {
                                continue;
                            }
                            File file = new File(photoDeleted.getNewData());
                            if (file.exists())
                            {
                                file.delete();
                            }
                            dao.deleteFromRecycleBin(photoDeleted);
                        }
                        runOnUiThread(() ->
                        {
                            // Clearing drops the leading entry too, matching the empty state set
                            // elsewhere.
                            photos.clear();
                            adapter.notifyDataSetChanged();
                            turnOffSelectionMode();
                            emptyList();
                        });
                    });
                }
                else
                {
                    ensureBackgroundThread(() ->
                    {
                        // The photo objects come from the adapter, not from selectedItems, and are
                        // then removed from photos by identity, on the main thread.
                        List<PhotoDeleted> deletedPhotos = adapter.getSelectedItems();
                        for (PhotoDeleted photoDeleted : deletedPhotos)
                        {
                            if (photoDeleted.get_id() == null)
                            {
                                continue;
                            }
                            File file = new File(photoDeleted.getNewData());
                            if (file.exists())
                            {
                                file.delete();
                            }
                            dao.deleteFromRecycleBin(photoDeleted);
                        }
                        runOnUiThread(() ->
                        {
                            photos.removeAll(deletedPhotos);
                            // A full refresh is used because the removed positions can be
                            // scattered through the grid.
                            adapter.notifyDataSetChanged();
                            adapter.clearSelections();
                            turnOffSelectionMode();
                        });
                    });
                }
                // The sheet closes at once; the deletion above finishes later on its own thread.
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
            if (selectedItems.size() == 0 || selectedItems.size() == photos.size() - 1)
            {
                btnTop.setText(getResources().getQuantityString(R.plurals.recover_items_button, photos.size() - 1,
                        photos.size() - 1));
            }
            else
            {
                btnTop.setText(
                        getResources().getQuantityString(R.plurals.recover_items_button, selectedItems.size(),
                                selectedItems.size()));
            }
            btnTop.setOnClickListener(view ->
            {
                // The selection size is captured before photos changes, because the partial branch
                // removes items and its callback reports this count.
                int selected = selectedItems.size();
                if (selected == 0 || selected == photos.size() - 1)
                {
                    // The leading entry is removed first so RecoverTask receives only real photos.
                    // Then photos.size(), read in the callback before the list is cleared, is what
                    // gets sent as the recover count.
                    photos.remove(0);
                    RecoverTask recoverTask = new RecoverTask(activity, () ->
                    {
                        // A local broadcast with action "recover" carries how many photos were
                        // recovered.
                        Intent intent = new Intent("recover");
                        intent.putExtra("recover_count", photos.size());
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        photos.clear();
                        adapter.notifyDataSetChanged();
                        turnOffSelectionMode();
                        emptyList();
                    });
                    recoverTask.execute(photos);
                }
                else
                {
                    // Selected photos leave photos before the task starts, but the adapter is only
                    // told in the callback.
                    List<PhotoDeleted> selectedPhotos = adapter.getSelectedItems();
                    for (PhotoDeleted photoDeleted : selectedPhotos)
                    {
                        photos.remove(photoDeleted);
                    }
                    RecoverTask recoverTask = new RecoverTask(activity, () ->
                    {
                        adapter.notifyDataSetChanged();
                        adapter.clearSelections();
                        turnOffSelectionMode();
                        Intent intent = new Intent("recover");
                        intent.putExtra("recover_count", selected);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    });
                    recoverTask.execute(selectedPhotos);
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
    
    /**
     * Restores the normal title bar and hides the activity's action bar. It does not clear adapter
     * selections; callers do that separately where needed.
     */
    private void turnOffSelectionMode()
    {
        photoSelected = false;
        adapter.setSelectionMode(false);
        activity.actionRecycleBin.setVisibility(View.GONE);
        tvRight.setText(getString(R.string.select));
        tvRight.setTypeface(null, Typeface.NORMAL);
        tvTitle.setText(getString(R.string.recently_deleted));
        tvLeft.setVisibility(View.VISIBLE);
    }
    
    /**
     * Empty state: hides the select toggle and the grid, and shows the empty message.
     */
    private void emptyList()
    {
        tvRight.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }
    
    /**
     * Leaving the screen resets the selection UI on the shared activity bar and brings back the
     * camera button.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        turnOffSelectionMode();
        activity.showFabCamera();
    }
}
