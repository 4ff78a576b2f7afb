/*
 * Lets the user copy a set of selected photos either into an existing album or into a new folder
 * under the public Pictures directory. The photos and an optional bucket id arrive through the
 * arguments built by _instance, and onViewCreated reads them before filling a two-column album
 * grid. Picking an album, or saving the new-album dialog, starts a CopyTask. When the task
 * finishes, the fragment leaves the back stack and hands the copied photos to the registered
 * callback; only when a bucket id was given does it also broadcast the added count. Without a
 * bucket id, destroying the fragment shows the camera button again.
 */
package vn.renvinex.galleryapp.ealbum;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.asynctask.CopyTask;
import vn.renvinex.galleryapp.fragment.BaseFragment;
import vn.renvinex.galleryapp.model.EAlbum;
import vn.renvinex.galleryapp.model.EPhoto;

public class AddToAlbumFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TextView tvSelectedQuantity;
    private TextView tvRight;

    /**
     * Destination of the last new-album copy. It ends with "/", the same form as the album paths
     * that EAlbumDAO builds.
     */
    private String newFolderPath;
    private EAlbumAdapter adapter;
    /**
     * Optional. It is read only when a copy finishes, so it must be set before then to receive the
     * added photos.
     */
    private OnAddToAlbumCallback callback;
    private ArrayList<EPhoto> photosSelected;
    /**
     * A non-null value turns on the "add.to.album" broadcast after a copy and stops onDestroy from
     * showing the camera button.
     */
    private String bucketID;

    public interface OnAddToAlbumCallback {
        void onAdded(List<EPhoto> photosAdded);
    }

    /**
     * Stores the photos and bucket id under the keys that onViewCreated reads back. Either may be
     * null: onViewCreated checks the photo list, and the copy handlers check the bucket id.
     */
    public static AddToAlbumFragment _instance(ArrayList<EPhoto> photos,String bucketID) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("photos",photos);
        args.putString("bucketId",bucketID);
        AddToAlbumFragment fragment = new AddToAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnAddToAlbumCallback(OnAddToAlbumCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            photosSelected = getArguments().getParcelableArrayList("photos");
            bucketID = getArguments().getString("bucketId");
            if(photosSelected != null) {
                // The first size picks the plural form and the second is the number formatted into
                // it. With no photo list, the label keeps its layout text.
                tvSelectedQuantity.setText(getResources().getQuantityString(R.plurals.selected_items,photosSelected.size(),photosSelected.size()));
            }
        }

        initRecyclerView();
        initActions();
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_add_to_album;
    }

    @Override
    public void initViews(View view) {

        recyclerView = view.findViewById(R.id.recyclerView);
        tvRight = view.findViewById(R.id.tvRight);
        tvSelectedQuantity = view.findViewById(R.id.tvSelectedQuantity);
    }

    private void initActions() {
        tvRight.setOnClickListener(v -> activity.popBackStack());
    }

    private void initRecyclerView() {
        EAlbumDAO dao = new EAlbumDAO();
        List<EAlbum> albums;
        // On Android Q and later, albums come from the per-row query, deduplicated in a map.
        // HashMap values have no defined order, so that query's date sorting does not carry into
        // this list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            HashMap<String, EAlbum> albumMap = dao.getAlbumsAndroidQ(activity);
            albums = new ArrayList<>(albumMap.values());

        } else {
            albums = dao.getAlbums(activity);
        }
        // Sentinel entry at index 0. Its quantity of -1 makes the adapter hide the count, and its
        // empty thumbnail makes the adapter draw the icon instead of a photo.
        albums.add(0, new EAlbum("", "New Album...", "", "", -1, ""));

        adapter = new EAlbumAdapter(activity, albums);
        GridLayoutManager manager = new GridLayoutManager(activity, 2);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        adapter.setOnAlbumClickListener(album -> {
            // The sentinel is recognised by its name alone, so any album whose name equals this
            // text opens the dialog instead of copying.
            if (album.getName().equals("New Album...")) {
                showNewAlbumDialog();
            } else {
                // album.getPath() is the folder path with a trailing "/", as EAlbumDAO derives it
                // from a file's DATA column.
                CopyTask task = new CopyTask(activity, photosSelected, album.getPath());
                task.setOnTaskFinishedListener(photosAdded -> {
                    activity.popBackStack();
                    if (callback != null) {
                        callback.onAdded(photosAdded);
                    }
                    if(bucketID != null) {
                        Intent intent = new Intent("add.to.album");
                        intent.putExtra("add_count",photosAdded.size());
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }
                });
                // The copy runs in the task. The fragment stays on screen until the finish
                // listener pops it.
                task.execute();
            }
        });
    }

    /**
     * Builds a new dialog on every call. The trimmed title becomes a folder name directly under
     * the public Pictures directory.
     */
    private void showNewAlbumDialog() {

        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_new_album);
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background means the window adds nothing of its own behind the
        // dialog layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        EditText edtTitle = dialog.findViewById(R.id.edtTitle);
        Button btnSave = dialog.findViewById(R.id.btnSave);
        View btnCancel = dialog.findViewById(R.id.btnCancel);

        btnCancel.setOnClickListener(v -> {
            hideKeyboard(v);
            dialog.dismiss();
        });

        // Focus goes to the title field before the keyboard is raised, so typing lands in it.
        edtTitle.requestFocus();
        showKeyboard();

        edtTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Save is enabled only when the text holds a character other than spaces, as the
                // title is trimmed when saving.
                if (s.toString().trim().length() == 0) {
                    btnSave.setEnabled(false);
                    btnSave.setTextColor(Color.GRAY);
                } else {
                    btnSave.setEnabled(true);
                    btnSave.setTextColor(getResources().getColor(R.color.colorBlue));
                }
            }
        });

        btnSave.setOnClickListener(v -> {
            hideKeyboard(v);
            String title = edtTitle.getText().toString().trim();
            // For example, the title "  Trip " becomes Pictures/Trip. A folder that already exists
            // is reused, and the copies are added beside its files.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), title);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The trailing "/" gives CopyTask the same folder-path form it receives from the grid.
            newFolderPath = file.getAbsolutePath() + "/";

            CopyTask task = new CopyTask(activity, photosSelected, newFolderPath);
            task.setOnTaskFinishedListener(photosAdded -> {
                // Leaves through onBackPressed, whereas the grid path uses popBackStack.
                activity.onBackPressed();
                if (callback != null) {
                    callback.onAdded(photosAdded);
                }
                if(bucketID != null) {
                    Intent intent = new Intent("add.to.album");
                    intent.putExtra("add_count",photosAdded.size());
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
            });
            task.execute();
            // The dialog closes as soon as the copy starts; the finish listener runs later.
            dialog.dismiss();
        });

        dialog.show();
    }

    private void showKeyboard() {
        // toggleSoftInput flips the keyboard's current state, so it opens only if it was hidden.
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    private void hideKeyboard(View view) {
        // Uses the clicked button's window token, which belongs to the dialog window that holds
        // the focus.
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The camera button is restored only when the fragment was opened without a bucket id.
        if(bucketID == null)
            activity.showFabCamera();
    }
}
