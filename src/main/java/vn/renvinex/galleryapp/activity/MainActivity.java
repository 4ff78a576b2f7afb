/*
 * Hosts the three-tab gallery screen (photos, albums, settings), routes back presses, and opens
 * the phone camera and picks up what it took. Fragment changes requested by the pages go through
 * helpers that first let EAds show a full-screen ad and run the transaction in its callback.
 * Before the camera opens, the newest media id is saved; on return, the DAO is asked for media
 * newer than that id. Those items are passed to the photo fragment and announced by a local
 * broadcast. One exit dialog, built in onCreate with its ad view, is reused for every exit prompt.
 */
package vn.renvinex.galleryapp.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.adapter.MainPagerAdapter;
import vn.renvinex.galleryapp.ads.EAds;
import vn.renvinex.galleryapp.ealbum.EAlbumFragment;
import vn.renvinex.galleryapp.edatabase.EDAO;
import vn.renvinex.galleryapp.ephoto.EPhotoFragment;
import vn.renvinex.galleryapp.eview.MovableFAB;
import vn.renvinex.galleryapp.eview.NonSwipeableViewPager;
import vn.renvinex.galleryapp.fragment.SettingsFragment;
import vn.renvinex.galleryapp.model.EPhoto;

public class MainActivity extends AppCompatActivity {
    static{
        // Runs once when the class loads, before any instance is created.
        System.loadLibrary("NativeImageProcessor");
    };

    private TabLayout tabLayout;
    public NonSwipeableViewPager viewPager;
    public RelativeLayout actionBottom;
    public ImageView imgShare, imgAddToAlbum, imgDelete;
    public RelativeLayout actionBottom2;
    public ImageView imgShare2, imgAddToAlbum2, imgDelete2;
    public RelativeLayout actionRecycleBin;
    public TextView tvDelete, tvRecover;

    private EPhotoFragment photoFragment;
    EAlbumFragment albumFragment;

    private int[] tabImages = {R.drawable.tab_photo, R.drawable.tab_album, R.drawable.tab_setting};
    private int[] tabLabels = { R.string.photos, R.string.albums, R.string.settings };

    private MovableFAB fabCamera;
    /**
     * Request code that onActivityResult matches to recognize the return from the camera.
     */
    private static final int RC_CAMERA_RESULT = 449;
    private EDAO dao;
    /**
     * Highest media id recorded just before the camera opens. onActivityResult asks the DAO only
     * for media newer than this. Kept in the saved state, as the camera may outlive this instance.
     */
    private long maxId;

    private LinearLayout bannerContainer;
    private ConfirmExitDialog confirmExitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dao = new EDAO(this);
        // On a fresh start maxId stays 0 until openPhoneCamera sets it.
        if (savedInstanceState != null) maxId = savedInstanceState.getLong("maxId");

        initViews();
        initMainUI();

        EAds.initBannerAds(this);
        EAds.initInterstitialAds(this, null);
        AdView exitAdView = EAds.initExitBannerAds(this);
        // The exit dialog is built once per activity instance, so every later show reuses this ad
        // view.
        confirmExitDialog = new ConfirmExitDialog(exitAdView);
    }

    private void initViews() {
        viewPager = findViewById(R.id.vpgMain);
        tabLayout = findViewById(R.id.tabMain);

        actionBottom = findViewById(R.id.actionBottom);
        imgShare = findViewById(R.id.imgShare);
        imgAddToAlbum = findViewById(R.id.imgAddToAlbum);
        imgDelete = findViewById(R.id.imgDelete);

        actionBottom2 = findViewById(R.id.actionBottom2);
        imgShare2 = findViewById(R.id.imgShare2);
        imgAddToAlbum2 = findViewById(R.id.imgAddToAlbum2);
        imgDelete2 = findViewById(R.id.imgDelete2);

        actionRecycleBin = findViewById(R.id.actionRecycleBin);
        tvDelete = findViewById(R.id.tvDelete);
        tvRecover = findViewById(R.id.tvRecover);

        fabCamera = findViewById(R.id.fabCamera);

        // The selection actions start disabled.
        imgDelete.setEnabled(false);
        imgAddToAlbum.setEnabled(false);
        imgShare.setEnabled(false);
        imgDelete2.setEnabled(false);
        imgAddToAlbum2.setEnabled(false);
        imgShare2.setEnabled(false);
        fabCamera.setOnClickListener(v -> {
            openPhoneCamera();
        });

        bannerContainer = findViewById(R.id.bannerContainer);
    }

    private void initMainUI() {
        // Fresh instances serve a first launch; the loop below swaps in any restored ones.
        photoFragment = new EPhotoFragment();
        albumFragment = new EAlbumFragment();
        // After a recreation the pager shows the tabs the fragment manager restored, so the fields
        // name those.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof EPhotoFragment) photoFragment = (EPhotoFragment) restored;
            if (restored instanceof EAlbumFragment) albumFragment = (EAlbumFragment) restored;
        }

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(photoFragment);
        fragments.add(albumFragment);
        fragments.add(new SettingsFragment());

        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(adapter);
        // With three pages the limit is 2, so no page is destroyed when it goes off screen and
        // photoFragment and albumFragment keep their views.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);

        //disabled select photo mode(minus mode) in AlbumFragment when swipeing viewPager
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The tab switch itself is not delayed; only the minus-mode reset waits for the ad
                // callback. Page 1 is the album tab, so the mode is turned off when any other tab
                // is selected.
                EAds.showAdsFullBeforeDoAction((object, msg) -> {
                    //disabled select photo mode(minus mode) in AlbumFragment when swipeing viewPager
                    if (position != 1) {
                        albumFragment.disableMinusMode();
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabLayout.setupWithViewPager(viewPager);
        // getTabCount() follows the adapter's three pages and indexes tabLabels and tabImages, so
        // a new page needs an entry in both arrays.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            LinearLayout layoutTab = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_tab_text_icon, null);
            TextView tvTab = layoutTab.findViewById(R.id.tvTab);
            ImageView imgTab = layoutTab.findViewById(R.id.imgTab);

            tvTab.setText(getResources().getString(tabLabels[i]));
            imgTab.setImageResource(tabImages[i]);

            tabLayout.getTabAt(i).setCustomView(layoutTab);
        }
    }

    public List<EPhoto> getMediaInPhotoFragment() {
        return photoFragment.getMedia();
    }

    private void openPhoneCamera() {
        // Taken before the camera starts so anything it saves gets a larger id.
        maxId = dao.getMaxId(this);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The capture intent is used only to find the camera app, which is then started
            // through its launcher entry. The result therefore brings no image, and new media is
            // found by id instead. If no app resolves, info is null and the exception is caught
            // and logged.
            ResolveInfo info=getPackageManager().resolveActivity(intent, 0);

            Intent i=new Intent();
            i.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivityForResult(i, RC_CAMERA_RESULT);
        }
        catch (Exception e) {
            Log.e("TAG", "Unable to launch camera: "+e);
        }
    }

    /**
     * Adds the fragment over the album container after the ad callback, unless a fragment with the
     * same tag already exists. commitAllowingStateLoss lets the commit run even if the callback
     * arrives after the state was saved.
     */
    public void addFragment(Fragment fragment, String classTag, String tagName) {
        EAds.showAdsFullBeforeDoAction((object, msg) -> {
            if (MainActivity.this.getSupportFragmentManager().findFragmentByTag (classTag) == null) {
                MainActivity.this.getSupportFragmentManager().beginTransaction().addToBackStack(tagName)
                        .setCustomAnimations(R.anim.e_anim_in, R.anim.e_anim_out, R.anim.e_anim_in, R.anim.e_anim_out)
                        .add(R.id.albumFragment, fragment, classTag).commitAllowingStateLoss();
            }
        });
    }

    /**
     * Not added to the back stack, so back does not remove it; removeFragment is the way to take
     * it out.
     */
    public void addFragmentNoBackStack(Fragment fragment, String classTag) {
        EAds.showAdsFullBeforeDoAction((object, msg) -> {
            if (MainActivity.this.getSupportFragmentManager().findFragmentByTag (classTag) == null) {
                MainActivity.this.getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.e_anim_in, R.anim.e_anim_out)
                        .add(R.id.albumFragment, fragment, classTag).commitAllowingStateLoss();
            }
        });
    }

    public void removeFragment(Fragment fragment) {
        EAds.showAdsFullBeforeDoAction((object, msg) -> MainActivity.this.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.e_anim_in, R.anim.e_anim_out).remove(fragment).commitAllowingStateLoss());
    }

    public void addFragmentSlideUp(Fragment fragment, String classTag, String tagName) {
        EAds.showAdsFullBeforeDoAction((object, msg) -> {
            if (MainActivity.this.getSupportFragmentManager().findFragmentByTag (classTag) == null) {
                MainActivity.this.getSupportFragmentManager().beginTransaction().addToBackStack(tagName)
                        .setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down)
                        .add(R.id.mainContainer, fragment, classTag).commitAllowingStateLoss();
            }
        });
    }

    /**
     * The flag picks whether the fragment covers the whole activity root or only the main
     * container.
     */
    public void addPopUpFragment(Fragment fragment, String classTag, String tagName, boolean isFragmentContainerMainActivity) {
        EAds.showAdsFullBeforeDoAction((object, msg) -> {
            int id = (isFragmentContainerMainActivity) ? R.id.mainActivity : R.id.mainContainer;
            if (MainActivity.this.getSupportFragmentManager().findFragmentByTag (classTag) == null) {
                MainActivity.this.getSupportFragmentManager().beginTransaction().addToBackStack(tagName)
                        .add(id, fragment, classTag).commitAllowingStateLoss();
            }
        });
    }

    public void popBackStack() {
        // The pop also waits for the ad callback, so back on the settings tab may show an ad
        // first.
        EAds.showAdsFullBeforeDoAction((object, msg) -> MainActivity.this.getSupportFragmentManager().popBackStack());
    }

    public void showConfirmExitDialog() {
        // The tag is the dialog's class name.
        confirmExitDialog.show(getSupportFragmentManager(), ConfirmExitDialog.class.getName());
    }

    public void showFabCamera() {
        fabCamera.show();
    }

    public void hideFabCamera() {
        fabCamera.hide();
    }

    public void showBanner() {
        bannerContainer.setVisibility(View.VISIBLE);
    }

    public void hideBanner() {
        bannerContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked because the camera was started as a plain launch; new media is
        // found by id.
        if (requestCode == RC_CAMERA_RESULT) {
            Log.e("TAG", "onActivityResult: ");
            List<EPhoto> media = dao.getMediaCameraTaken(this, maxId);
            // When nothing new was saved, neither the photo list nor the broadcast is touched.
            if (media.size() == 0) return;
            photoFragment.addMediaCameraTaken(media);

            Intent intent = new Intent("camera.take.media");
            // Listeners registered for "camera.take.media" refresh after photoFragment has been
            // given the new items.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera baseline in case the activity is recreated while the camera is open.
        outState.putLong("maxId", maxId);
    }

    @Override
    public void onBackPressed() {
        // The photo and album tabs handle back themselves; on settings, back pops a fragment if
        // one is stacked and otherwise asks before exiting.
        if (viewPager.getCurrentItem() == 0) {
            photoFragment.photoFragmentBackPressed();
        } else if (viewPager.getCurrentItem() == 1) {
            albumFragment.albumFragmentBackPressed();
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                popBackStack();
            } else {
                showConfirmExitDialog();
            }
        }
    }
}
