package vn.renvinex.galleryapp;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.android.providers.media.MediaStoreProvider;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import vn.renvinex.galleryapp.activity.MainActivity;
import vn.renvinex.galleryapp.activity.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a device would: mvn -q test -Dtest=StartApp -Dphotos=FOLDER.
 * It does the host's part only: the pictures of FOLDER go to external storage's DCIM, the
 * media store is registered, storage permission is granted; then SplashActivity runs its own flow
 * until MainActivity is in front, a screenshot is saved to target/start.png and what is in front
 * is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        String photos = System.getProperty("photos");
        if (photos != null) {
            FileUtils.copyDirectory(new File(photos), new File(Environment.getExternalStorageDirectory(), "DCIM"));
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(App.getApp()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity front = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 60 && !(front instanceof MainActivity) && !front.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            android.content.Intent next = shadowOf(App.getApp()).getNextStartedActivity();
            if (next != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                front = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View root = front.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("In front: " + front.getClass().getSimpleName());
        if (front instanceof MainActivity) {
            System.out.println("Media in Photos: " + ((MainActivity) front).getMediaInPhotoFragment().size());
        }
    }
}
