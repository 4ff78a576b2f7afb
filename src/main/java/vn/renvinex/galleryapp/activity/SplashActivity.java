/*
 * Runs the launch sequence: a passcode check, then the storage permission, then loading the
 * config, then the move to the main screen. FlurryLoader's callback decides how long to wait, and
 * loads an interstitial if none is ready yet. The media database is filled shortly after the load,
 * in parallel with the wait. When the wait ends while the splash is in the foreground, a
 * full-screen ad runs before MainActivity starts.
 */
package vn.renvinex.galleryapp.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.ads.EAds;
import vn.renvinex.galleryapp.ads.FlurryLoader;
import vn.renvinex.galleryapp.edatabase.EDAO;
import vn.renvinex.galleryapp.util.EPermission;

public class SplashActivity extends AppCompatActivity {
    private static final int RC_EXTERNAL_PERMISSION = 280;
    private FlurryLoader flurryLoader;
    /**
     * Delay in ms before leaving the splash; raised to 4000 when an interstitial still has to
     * load.
     */
    private int splashTime = 1000;
    /**
     * True between onResume and onPause, so an ad is shown only while the splash is visible.
     */
    private boolean isShow = false;
    /** Posts the move to the main screen; what it still holds is dropped when the splash ends. */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        flurryLoader = new FlurryLoader();

        // With no passcode set, show() calls onSuccess right away, so the permission step starts
        // at once.
        UnlockDialog unlockDialog = new UnlockDialog(this) {
            @Override
            public void onSuccess() {
                if (!EPermission.checkPermissions(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    EPermission.requestPermissions(
                            SplashActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            RC_EXTERNAL_PERMISSION
                    );
                } else {
                    startLoadConfig();
                }
            }

            @Override
            public void onCancel() {

                SplashActivity.this.finish();
            }
        };
        unlockDialog.show();
    }

    private void startLoadConfig() {
        flurryLoader.load(() -> {
            if (!EAds.isInterstitialLoaded()) {
                // A longer wait gives this new interstitial time to load before nextScreen may
                // show it.
                EAds.initInterstitialAds(SplashActivity.this, null);
                splashTime = 4000;
            }
            nextScreen();
        });
    }

    private void nextScreen() {
        // Posted on its own Handler, not the field, so onDestroy does not cancel the database
        // insert.
        new Handler().postDelayed(() -> {
            new EDAO(SplashActivity.this).insertMediaToDB(SplashActivity.this);
        }, 100);

        handler.postDelayed(() -> {
            // If the splash is in the background when the delay ends, the main screen opens
            // without an ad.
            if (isShow) {
                EAds.showAdsFullNow((object, msg) -> {
                    startMainActivity();
                });
            } else {
                startMainActivity();
            }
        }, splashTime);
    }

    private void startMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        // CLEAR_TOP with NEW_TASK starts the main screen as the top of the task, and the splash
        // finishes right after.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        SplashActivity.this.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_EXTERNAL_PERMISSION) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLoadConfig();
            } else {
                finish();
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShow = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShow = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the loader's registration taken in onCreate, and a pending move to the main
        // screen, so leaving the splash with back does not open the app again.
        flurryLoader.unregister();
        handler.removeCallbacksAndMessages(null);
    }
}
