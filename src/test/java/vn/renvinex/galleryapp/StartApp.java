package vn.renvinex.galleryapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import vn.renvinex.galleryapp.activity.MainActivity;

/**
 * Starts the app the way a device would: mvn -q test -Dtest=StartApp -Dphotos=FOLDER.
 * The pictures of FOLDER go to external storage's DCIM; then SplashActivity runs its own flow
 * until MainActivity is in front, a screenshot is saved to target/start.png and what is in front
 * is printed.
 */
public class StartApp extends GalleryTest {
    @Test
    public void start() throws Exception {
        String photos = System.getProperty("photos");
        if (photos != null) {
            FileUtils.copyDirectory(new File(photos), new File(Environment.getExternalStorageDirectory(), "DCIM"));
        }
        Activity front = startApp();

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
