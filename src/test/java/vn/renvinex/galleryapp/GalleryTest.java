package vn.renvinex.galleryapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.providers.media.MediaStoreProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import vn.renvinex.galleryapp.activity.MainActivity;
import vn.renvinex.galleryapp.activity.SplashActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a device does it: the media store registered, storage permission granted,
 * pictures on external storage; the app itself is started from SplashActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GalleryTest {
    @Before
    public void setUpDevice() {
        // A new process starts without the receivers earlier tests' screens left registered.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(App.getApp()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Writes a JPEG of one colour to DCIM/folder/name, dated daysAgo days back. */
    protected static File photo(String folder, String name, int color, int daysAgo) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(System.currentTimeMillis() - daysAgo * 86400000L);
        return file;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The app's own gallery.db. */
    protected static SQLiteDatabase db() {
        return SQLiteDatabase.openDatabase(App.getApp().getDatabasePath("gallery.db").getPath(), null, 0);
    }

    /** Runs the looper while background threads (tasks, decoding) work, until done holds. */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            idle(100);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
        idle(500);
    }

    /** Starts SplashActivity and runs the looper until MainActivity is in front or the app ends. */
    protected static Activity startApp() {
        Activity front = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 60 && !(front instanceof MainActivity) && !front.isFinishing(); i++) {
            idle(500);
            Intent next = shadowOf(App.getApp()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                front = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            }
        }
        idle(1000);
        return front;
    }
}
