/*
 * Shows the photos of one album in a four-column grid and lets the user pick some of them to
 * delete, share or add to another album. The album's bucket id, name and folder path come in
 * through the fragment arguments, and the photo list is loaded from EAlbumDAO. Selection mode is
 * shared state, held in the photoSelected flag and in the visibility of the activity's bottom
 * action bar. Entering it shows that bar and stops the activity's pager from paging, and leaving
 * it restores the header and the paging. Confirmed deletions are removed from the list at once,
 * and MoveToRecycleBinTask then moves them and broadcasts their ids.
 */
package vn.renvinex.galleryapp.ealbum;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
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
import java.util.List;

import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.asynctask.MoveToRecycleBinTask;
import vn.renvinex.galleryapp.eephoto.ShowPhotoFragment;
import vn.renvinex.galleryapp.fragment.BaseFragment;
import vn.renvinex.galleryapp.model.EPhoto;
import vn.renvinex.galleryapp.util.MediaUtils;

public class EPhotoInAlbumFragment extends BaseFragment {

    private TextView tvSelectAll;
    private TextView tvLeft, tvRight, tvTitle, tvEmpty;
    private RecyclerView recyclerView;
    private EPhotoInAlbumAdapter adapter;
    private boolean photoSelected = false;
    private String bucketID, bucketName, folderPath;
    private List<EPhoto> photos;

    /**
     * The key "path" is read back into folderPath in initRecyclerView, and that folder is what the
     * delete flow may remove once the album becomes empty.
     */
    public static EPhotoInAlbumFragment _instance(String bucketID, String bucketName, String path) {
        Bundle arg = new Bundle();
        arg.putString("bucketID", bucketID);
        arg.putString("bucketName", bucketName);
        arg.putString("path", path);
        EPhotoInAlbumFragment fragment = new EPhotoInAlbumFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This order works although initActions registers handlers that use adapter and photos,
        // because those handlers run only on later clicks, after initRecyclerView has assigned
        // both fields.
        initActions();
        initRecyclerView();
    }

    @Override
    public void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        tvLeft = view.findViewById(R.id.tvLeft);
        tvSelectAll = view.findViewById(R.id.tvSelectAll);
        tvRight = view.findViewById(R.id.tvRight);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvEmpty = view.findViewById(R.id.tvEmpty);
    }

    private void initActions() {
        tvLeft.setOnClickListener(v -> activity.removeFragment(this));

        tvSelectAll.setOnClickListener(v -> {
            // Clear a partial selection so toggling every item selects all; a full selection toggles to none
            if (adapter.getSelectedItemCount() != photos.size()) {
                adapter.clearSelections();
            }
            for (int i = 0; i < photos.size(); i++) {
                toggleSelection(i);
            }

            // For example, with 5 photos and 2 selected, the selection is cleared and all 5 are
            // toggled on, so the label becomes "deselect all". With all 5 selected, the toggles
            // turn every one off and the label goes back to "select all".
            if (adapter.getSelectedItemCount() == photos.size()) {
                tvSelectAll.setText(getString(R.string.deselect_all));
            } else {
                tvSelectAll.setText(getString(R.string.select_all));
            }
        });

        tvRight.setOnClickListener(v -> toggleSelectionMode());

        activity.imgDelete2.setOnClickListener(v -> {
            showConfirmDeleteDialog();
        });

        activity.imgAddToAlbum2.setOnClickListener(v -> {
            // Hands the current selection and this album's bucket id to AddToAlbumFragment, which
            // slides up over this screen.
            AddToAlbumFragment addToAlbumFragment = AddToAlbumFragment._instance((ArrayList<EPhoto>) adapter.getSelectedItems(), bucketID);
            activity.addFragmentSlideUp(addToAlbumFragment, AddToAlbumFragment.class.getName(), AddToAlbumFragment.class.getName());
        });

        activity.imgShare2.setOnClickListener(v -> {
            sharePhotos();
        });
    }

    /**
     * Handles Back in three steps. Any back-stack entry, such as a fragment opened on top of this
     * one, is popped first. Only with an empty back stack does Back leave selection mode, and only
     * outside selection mode does it remove this fragment.
     */
    public void onBackPressed() {
        Log.e("TAG", "onFakeBackPressed: " + activity.getSupportFragmentManager().getBackStackEntryCount()
        );
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.popBackStack();
        } else if (photoSelected) {
            turnOffSelectionMode();
            adapter.clearSelections();
        } else {
            activity.removeFragment(this);
        }
    }

    private void initRecyclerView() {
        EAlbumDAO eAlbumDAO = new EAlbumDAO();
        Bundle arg = getArguments();
        if (arg != null) {
            bucketID = arg.getString("bucketID");
            bucketName = arg.getString("bucketName");
            folderPath = arg.getString("path");
            tvTitle.setText(bucketName);
            photos = eAlbumDAO.getPhotosInAlbum(activity, bucketID);
            // An empty album hides the Select button and the grid and shows the empty message
            // instead. The adapter is still built over the empty list.
            if (photos.size() == 0) {
                tvRight.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            adapter = new EPhotoInAlbumAdapter(activity, photos);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);
            // With no item animator, selection changes redraw without the default change
            // animation.
            recyclerView.setItemAnimator(null);
            // In selection mode a tap toggles that photo and keeps the select-all label in step
            // with the count. Otherwise the tap opens ShowPhotoFragment at the tapped position
            // within the photo's bucket.
            adapter.setOnClickListener((position) -> {
                if (photoSelected) {
                    toggleSelection(position);
                    if (adapter.getSelectedItemCount() == photos.size()) {
                        tvSelectAll.setText(getString(R.string.deselect_all));
                    } else {
                        tvSelectAll.setText(getString(R.string.select_all));
                    }

                } else {
                    EPhoto eMedia = adapter.getItem(position);
                    Log.e("TAG", "initRecyclerView: " + eMedia.get_id());
                    ShowPhotoFragment showPhotoFragment = ShowPhotoFragment._instance(position, eMedia.getBucketID());
                    // pos is taken as an index into photos and into the adapter. The empty-state
                    // UI is applied as soon as the last photo goes.
                    showPhotoFragment.setOnMediaDeleteListener(pos -> {
                        photos.remove(pos);
                        adapter.notifyItemRemoved(pos);
                        if (photos.size() == 0) {
                            tvRight.setVisibility(View.GONE);
                            tvEmpty.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    });
                    activity.addPopUpFragment(showPhotoFragment, ShowPhotoFragment.class.getName(), ShowPhotoFragment.class.getName(), false);
                }
            });
        }
    }

    /**
     * Which way to go is decided by the visibility of the bottom bar, not by photoSelected.
     * Entering does not change whether the action buttons are enabled, so after an earlier exit
     * they stay disabled until something is selected.
     */
    private void toggleSelectionMode() {
        if (activity.actionBottom2.getVisibility() == View.GONE) {
            photoSelected = true;
            activity.viewPager.setPagingEnabled(false);
            activity.actionBottom2.setVisibility(View.VISIBLE);
            tvRight.setText(getString(R.string.cancel));
            tvRight.setTypeface(null, Typeface.BOLD);
            tvTitle.setText(getString(R.string.select_items));
            tvSelectAll.setVisibility(View.VISIBLE);
            tvLeft.setVisibility(View.GONE);
        } else {
            turnOffSelectionMode();
            adapter.clearSelections();
        }
    }

    /**
     * Any toggle also forces selection mode on. For example, a count of 3 uses the quantity-3 form
     * of items_selected with 3 as its argument. A count of 0 shows "select items" and disables
     * delete, add and share.
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedItemCount();
        photoSelected = true;
        activity.actionBottom2.setVisibility(View.VISIBLE);
        if (count == 0) {
            tvTitle.setText(getString(R.string.select_items));
            toggleActionBottom(false);
        } else {
            toggleActionBottom(true);
            tvTitle.setText(getResources().getQuantityString(R.plurals.items_selected, count, count));
        }
    }

    private void sharePhotos() {
        // Shares the file paths of the selected photos, not the EPhoto objects.
        List<String> selected = adapter.getSelectedItemsPaths();
        MediaUtils.sharePathsIntent(activity, selected);
    }

    /**
     * Enables or disables the three bottom-bar actions together.
     */
    private void toggleActionBottom(boolean enable) {
        activity.imgDelete2.setEnabled(enable);
        activity.imgAddToAlbum2.setEnabled(enable);
        activity.imgShare2.setEnabled(enable);
    }

    private void showConfirmDeleteDialog() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.setContentView(R.layout.dialog_confirm_delete_photo);
        TextView tvTitle = bottomSheetDialog.findViewById(R.id.tvTitle);
        Button btnTop = bottomSheetDialog.findViewById(R.id.btnTop);
        Button btnBottom = bottomSheetDialog.findViewById(R.id.btnBottom);

        // The count is taken when the dialog opens, and it picks the plural forms of both the
        // title and the confirm button. Each view is null-checked because findViewById on a dialog
        // can return null.
        int count = adapter.getSelectedItemCount();
        if (tvTitle != null) {
            tvTitle.setText(getResources().getQuantityString(R.plurals.delete_items_title, count, count));
        }

        if (btnTop != null) {
            btnTop.setText(getResources().getQuantityString(R.plurals.delete_items_button, count, count));
            btnTop.setOnClickListener((v) -> {
                // The selection is read before clearSelections runs, because the list removal, the
                // recycle-bin task and the id broadcast all work from deletedPhotos.
                List<EPhoto> deletedPhotos = adapter.getSelectedItems();
                photos.removeAll(deletedPhotos);
                // A full refresh is used because the removed photos need not sit next to each
                // other in the grid.
                adapter.notifyDataSetChanged();
                adapter.clearSelections();
                turnOffSelectionMode();
                // The lambda passed to the task sends every removed photo's id under "id_multi" in
                // a "delete.photo" local broadcast.
                new MoveToRecycleBinTask(activity, () -> {
                    ArrayList<String> ids = new ArrayList<>();
                    for (EPhoto ePhoto : deletedPhotos) {
                        ids.add(ePhoto.get_id());
                    }
                    Intent intent = new Intent("delete.photo");
                    intent.putStringArrayListExtra("id_multi", ids);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    // Once the album is emptied and its files moved, its folder is removed.
                    // File.delete removes only an empty directory and returns false otherwise.
                    File dir = new File(folderPath);
                    if (photos.size() == 0 && dir.exists()) dir.delete();
                }).execute(deletedPhotos);

                // The empty state is shown straight away, without waiting for the recycle-bin
                // task.
                if (photos.size() == 0) {
                    tvRight.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                bottomSheetDialog.dismiss();
            });
        }

        if (btnBottom != null) {
            btnBottom.setOnClickListener((v) -> {
                bottomSheetDialog.dismiss();
            });
        }

        bottomSheetDialog.show();
    }

    /**
     * Restores the header, re-enables paging, hides and disables the action bar, and resets the
     * select-all label. It leaves the adapter's selection as it is, so callers call
     * clearSelections themselves.
     */
    private void turnOffSelectionMode() {
        photoSelected = false;
        activity.viewPager.setPagingEnabled(true);
        activity.actionBottom2.setVisibility(View.GONE);
        toggleActionBottom(false);
        tvTitle.setText(bucketName);
        tvRight.setTypeface(null, Typeface.NORMAL);
        tvRight.setText(getString(R.string.select));
        tvSelectAll.setVisibility(View.GONE);
        tvSelectAll.setText(getString(R.string.select_all));
        tvLeft.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.showFabCamera();
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_photo_in_album;
    }
}
