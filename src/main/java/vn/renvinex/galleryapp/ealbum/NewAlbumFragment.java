/*
 * Builds a new album from photos the user picks out of every photo the DAO returns. Taps toggle
 * photos in a four-column grid, and the header counts the current selection. Confirming copies the
 * selection with CopyTask into a folder named after the album under the public Pictures directory.
 * When the copy finishes, the fragment pops itself, tells the optional callback and broadcasts how
 * many items were copied.
 */
package vn.renvinex.galleryapp.ealbum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.asynctask.CopyTask;
import vn.renvinex.galleryapp.fragment.BaseFragment;
import vn.renvinex.galleryapp.model.EPhoto;

public class NewAlbumFragment extends BaseFragment {
    private ImageView imgLeft;
    private TextView tvRight, tvAddToAlbumX;
    private RecyclerView recyclerView;
    private EPhotoInAlbumAdapter adapter;
    private List<EPhoto> photos;
    private String albumName;
    /**
     * This callback is optional and is checked for null before it is called.
     */
    private OnMediaAddedToNewAlbumCallback callback;
    public static NewAlbumFragment _instance(String name) {
        Bundle args = new Bundle();
        args.putString("name", name);
        NewAlbumFragment fragment = new NewAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnMediaAddedToNewAlbumCallback(OnMediaAddedToNewAlbumCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            albumName = args.getString("name");
            // Until something is selected, the header shows the plain "add to album" text with the
            // album name.
            tvAddToAlbumX.setText(getString(R.string.add_to_album_x, albumName));
        }
        initActions();
        initRecyclerView();
    }

    @Override
    public void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        imgLeft = view.findViewById(R.id.imgLeft);
        tvRight = view.findViewById(R.id.tvRight);
        tvAddToAlbumX = view.findViewById(R.id.tvAddToAlbumX);
    }

    private void initActions() {
        imgLeft.setOnClickListener(v -> activity.popBackStack());
        tvRight.setOnClickListener(v -> {
            List<EPhoto> selectedPhotos = adapter.getSelectedItems();
            // With nothing selected, confirming just closes the screen and creates no folder.
            if(selectedPhotos.isEmpty()){
                activity.popBackStack();
               return;
            }
            // The target is Pictures/<albumName>, and mkdirs also creates any missing parent
            // folders.
            File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            CopyTask copyTask = new CopyTask(activity, selectedPhotos, directory.getAbsolutePath() + "/");
            // add_count is the size of the list CopyTask reports as copied, which need not equal
            // the number of photos selected.
            copyTask.setOnTaskFinishedListener(copiedMedia -> {
                activity.popBackStack();
                if (callback != null) {
                    callback.onAdded();
                }
                Intent intent = new Intent("add.to.album");
                intent.putExtra("add_count", copiedMedia.size());
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            });
            copyTask.execute();
        });
    }

    private void initRecyclerView() {
        EAlbumDAO eAlbumDAO = new EAlbumDAO();
        Bundle arg = getArguments();
        if (arg != null) {
            // Every photo from the DAO is listed, and each tap does nothing but toggle that
            // photo's selection.
            photos = eAlbumDAO.getAllPhotos(activity);
            adapter = new EPhotoInAlbumAdapter(activity, photos);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(null);
            adapter.setOnClickListener((position) -> {
                toggleSelection(position);
            });
        }
    }

    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedItemCount();

        if (count == 0) {
            tvAddToAlbumX.setText(getString(R.string.add_to_album_x, albumName));
        } else {
            // For example, a count of 2 selects the quantity-2 form of add_item_to_album with the
            // arguments 2 and the album name.
            tvAddToAlbumX.setText(getResources().getQuantityString(R.plurals.add_item_to_album, count, count, albumName));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.showFabCamera();
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_new_album;
    }

    public interface OnMediaAddedToNewAlbumCallback {
        void onAdded();
    }
}
