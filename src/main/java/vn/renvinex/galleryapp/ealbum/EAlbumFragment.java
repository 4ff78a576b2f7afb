/*
 * Shows the device's albums in a two-column grid, with a fixed Recently Deleted entry last. When
 * native ads are enabled and one has loaded, the ad is also slotted in at list positions 1, 8, 15
 * and so on, as far as the list reaches. The album list is read from EAlbumDAO when the view is
 * created. It is rebuilt in the same order (albums, ads, Recently Deleted) whenever a local
 * broadcast reports a media change. Tapping an item opens that album's contents or the Recently
 * Deleted screen as a fragment with no back stack entry, which is why albumFragmentBackPressed
 * looks them up by tag. An edit mode, toggled from the right-hand text button, is mirrored into
 * the adapter and locks the host ViewPager's paging until it ends.
 */
package vn.renvinex.galleryapp.ealbum;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.ads.FluConfigPref;
import vn.renvinex.galleryapp.ephoto.EPhotoDAO;
import vn.renvinex.galleryapp.fragment.BaseFragment;
import vn.renvinex.galleryapp.model.EAlbum;
import vn.renvinex.galleryapp.model.NativeAds;
import vn.renvinex.galleryapp.recentlydeleted.RecentlyDeletedFragment;

public class EAlbumFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private ImageView imgLeft;
    private TextView tvRight;
    /**
     * True while the grid is in edit mode; every path that changes it also updates the adapter,
     * the ViewPager paging and the right button's label and weight, so the four stay in step.
     */
    private boolean minusMode = false;

    /**
     * Handed to the adapter at construction; getAlbums replaces this field with a new list, so
     * later rebuilds reach the adapter only through refreshAdapter.
     */
    private List<EAlbum> albums;
    private EAlbumAdapter adapter;
    private EAlbumDAO dao;
    private EPhotoDAO photoDAO;

    /**
     * Single loaded ad, reused at every ad slot when the list is rebuilt; while it is null,
     * insertAds does nothing.
     */
    private NativeAds mNativeAd;
    private AdLoader adLoader;

    private BroadcastReceiver broadcastReceiver;

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static EAlbumFragment _instance() {
        Bundle bundle = new Bundle();
        EAlbumFragment fragment = new EAlbumFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_album;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver registered in onViewCreated is released here, so broadcasts stop touching
        // this fragment's list and adapter once its view is destroyed.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
        initActions();
        // Ad loading is deferred by three seconds after the view is ready, on a Handler bound to
        // the thread running onViewCreated.
        new Handler().postDelayed(this::preLoadNativeAds,3000);

        IntentFilter filter = new IntentFilter();
        filter.addAction("camera.take.media");
        filter.addAction("delete.photo");
        filter.addAction("recover");
        filter.addAction("delete.album");
        filter.addAction("add.to.album");
        filter.addAction("photo.edited");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Appending an empty string turns a null action into the text "null" for the log
                // line instead of failing.
                String action = intent.getAction() + "";
                Log.e("TAG", "EAlbumFragment onReceive: " + action);
                // Every listed action triggers the same full rebuild: fresh albums from the DAO,
                // then ads, then Recently Deleted appended last, because the click handler treats
                // the final position as Recently Deleted.
                getAlbums();
                insertAds();
                albums.add(albums.size(), new EAlbum("", getString(R.string.recently_deleted), "", "", -1,""));
                adapter.refreshAdapter(albums);
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        imgLeft = view.findViewById(R.id.imgLeft);
        tvRight = view.findViewById(R.id.tvRight);
    }

    private void initActions() {

        imgLeft.setOnClickListener(v -> {
            showNewAlbumDialog();
        });

        // Entering edit mode turns off ViewPager paging and shows a bold Done label; leaving it
        // restores paging and the plain Edit label.
        tvRight.setOnClickListener(v -> {
            if (minusMode){
                activity.viewPager.setPagingEnabled(true);
                minusMode = false;
                adapter.setMinusMode(false);
                tvRight.setText(getString(R.string.edit));
                tvRight.setTypeface(null);
            }else {
                activity.viewPager.setPagingEnabled(false);
                minusMode = true;
                adapter.setMinusMode(true);
                tvRight.setText(getString(R.string.done));
                tvRight.setTypeface(null,Typeface.BOLD);
            }
        });
    }

    /**
     * Leaves edit mode if it is active and otherwise does nothing.
     */
    public void disableMinusMode(){
        if (minusMode){
            activity.viewPager.setPagingEnabled(true);
            minusMode = false;
            adapter.setMinusMode(false);
            tvRight.setText(getString(R.string.edit));
            tvRight.setTypeface(null);
        }
    }

    /**
     * Back handling in priority order: pop the back stack if it has entries, else close an open
     * album or Recently Deleted screen (found by tag, as they were added without back stack
     * entries), else leave edit mode, and only then ask to exit the app.
     */
    public void albumFragmentBackPressed() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(EPhotoInAlbumFragment.class.getName());
        Fragment fragment1 = activity.getSupportFragmentManager().findFragmentByTag(RecentlyDeletedFragment.class.getName());
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            Log.e("TAG", "albumFragmentBackPressed: " );
            activity.popBackStack();
        }else {
            Log.e("TAG", "albumFragmentBackPressed: " );
            if (fragment != null){
                ((EPhotoInAlbumFragment) fragment).onBackPressed();
            }else if (fragment1 != null){
                ((RecentlyDeletedFragment) fragment1).onBackPressed();
            }else if (minusMode) {
                activity.viewPager.setPagingEnabled(true);
                minusMode = false;
                adapter.setMinusMode(false);
                tvRight.setText(getString(R.string.edit));
                tvRight.setTypeface(null);
            } else {
                activity.showConfirmExitDialog();
            }
        }
    }

    /**
     * Inserts the same ad object at every index i with i % 7 == 1. The loop reads the list size on
     * each pass, so inserted ads extend it: with 9 albums an ad goes in at 1 (size 10), then at 8
     * (size 11), and the loop ends after i = 10. Because the list is typed EAlbum, NativeAds must
     * be an EAlbum.
     */
    private void insertAds() {
        if (mNativeAd == null) {
            return;
        }

        for (int i = 0; i < albums.size(); i++) {
            if (i % 7 == 1) {
                albums.add(i, mNativeAd);
            }
        }
    }

    /**
     * Requests a native ad only when the remote flag equals 1. The ad callback stores the ad and,
     * once the loader is no longer loading, inserts it into the current list; onAdLoaded then
     * tells the adapter to redraw.
     */
    private void preLoadNativeAds() {

        if (FluConfigPref.getShowNative() != 1) return;
        adLoader = new AdLoader.Builder(activity, FluConfigPref.getNativeID())
                .forUnifiedNativeAd(unifiedNativeAd -> {
                    mNativeAd = new NativeAds(unifiedNativeAd);
                    if (!adLoader.isLoading()) {
                        insertAds();
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("TAG", "onAdFailedToLoad: ");
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adapter.notifyDataSetChanged();
                    }
                }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * On Android Q and later the DAO returns a map and the list takes its values in the map's
     * iteration order; earlier versions get a list directly. Either way the field ends up with a
     * fresh list holding no ads and no Recently Deleted entry.
     */
    private void getAlbums() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            HashMap<String,EAlbum> hashMap = dao.getAlbumsAndroidQ(activity);
            albums = new ArrayList<>(hashMap.values());
        } else {
            albums = dao.getAlbums(activity);
        }
    }

    private void initRecyclerView() {
        dao = new EAlbumDAO();
        photoDAO = new EPhotoDAO(activity);
        getAlbums();
        // Recently Deleted is a plain EAlbum with empty strings and -1, appended last so the click
        // handler can recognise it by position.
        albums.add(new EAlbum("", getString(R.string.recently_deleted), "", "", -1, ""));
        adapter = new EAlbumAdapter(activity,albums);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity,2);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(position -> {
            // Every position before the last opens the album at that index, and the last opens
            // Recently Deleted; both hide the camera button and add the screen without a back
            // stack entry.
            if (position < albums.size() - 1) {
                activity.hideFabCamera();
                EAlbum album = albums.get(position);
                EPhotoInAlbumFragment photoInAlbumFragment = EPhotoInAlbumFragment._instance(album.getId(),album.getName(), album.getPath());
                activity.addFragmentNoBackStack(photoInAlbumFragment,EPhotoInAlbumFragment.class.getName());
            }else {
                activity.hideFabCamera();
                RecentlyDeletedFragment recentlyDeletedFragment = RecentlyDeletedFragment._instance();
                activity.addFragmentNoBackStack(recentlyDeletedFragment,RecentlyDeletedFragment.class.getName());
            }
        });
    }

    /**
     * Asks for a new album name. Save passes the trimmed name to NewAlbumFragment, which slides up
     * over this screen, and then dismisses the dialog.
     */
    private void showNewAlbumDialog(){
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_new_album);
        dialog.setCanceledOnTouchOutside(false);
        // The window background is made transparent so only what the dialog layout draws is
        // visible.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        EditText edtTitle = dialog.findViewById(R.id.edtTitle);
        Button btnSave = dialog.findViewById(R.id.btnSave);
        View btnCancel = dialog.findViewById(R.id.btnCancel);

        btnCancel.setOnClickListener(v -> {
            hideKeyboard(v);
            dialog.dismiss();
        });

        // Focus goes to the title field before the keyboard is forced open, so typing lands there.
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
            public void afterTextChanged(Editable editable) {
                // Save is enabled only when the field holds a character other than spaces, as the
                // title is trimmed on save.
                if (editable.toString().trim().length() == 0) {
                    btnSave.setEnabled(false);
                    btnSave.setTextColor(Color.GRAY);
                } else {
                    btnSave.setEnabled(true);
                    btnSave.setTextColor(getResources().getColor(R.color.colorBlue));
                }
            }
        });

        btnSave.setOnClickListener(v -> {
            // The keyboard is hidden through the tapped button's window token before the dialog
            // that owns that window is dismissed.
            hideKeyboard(v);
            NewAlbumFragment fragment = NewAlbumFragment._instance(edtTitle.getText().toString().trim());
            activity.addFragmentSlideUp(
                    fragment,
                    NewAlbumFragment.class.getName(),
                    NewAlbumFragment.class.getName());
            dialog.dismiss();
            activity.hideFabCamera();
        });


        dialog.show();
    }

    private void showKeyboard(){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // With SHOW_FORCED the keyboard stays up until it is explicitly hidden, which
            // hideKeyboard does on Save and Cancel.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    private void hideKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
