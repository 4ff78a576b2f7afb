/*
 * Restores one photo from the recycle bin on a background thread. The bin file is copied back into
 * the folder of its original path under a new nanosecond name and registered with the gallery.
 * Then the bin file and its recycle-bin record are removed, and a new EPhoto record is stored for
 * the restored copy. A one-step progress dialog runs for the whole task. Both onPostExecute and
 * onCancelled call the listener's onFinished.
 */
package vn.renvinex.galleryapp.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;

import org.apache.commons.io.FileUtils;

import vn.renvinex.galleryapp.App;
import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.einterface.ITaskFinishedListener;
import vn.renvinex.galleryapp.ephoto.EPhotoDAO;
import vn.renvinex.galleryapp.model.EPhoto;
import vn.renvinex.galleryapp.recentlydeleted.PhotoDeleted;
import vn.renvinex.galleryapp.recentlydeleted.RecentlyDeletedDAO;
import vn.renvinex.galleryapp.util.EUtils;

public class RecoverOneTask extends AsyncTask<PhotoDeleted, Integer, Void> {
    private ProgressDialog progressDialog;
    private WeakReference<Context> weakReference;
    private ITaskFinishedListener listener;

    public RecoverOneTask(Context context, ITaskFinishedListener listener) {
        this.listener = listener;
        weakReference = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(weakReference.get());
        progressDialog.setTitle(weakReference.get().getString(R.string.recovering));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        // doInBackground has no cancellation checks; a cancel only interrupts the worker and
        // routes the end of the task to onCancelled.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, weakReference.get().getString(R.string.cancel), (dialogInterface, i) -> {
            if (!isCancelled()) {
                cancel(true);
                progressDialog.dismiss();
            }
        });
        progressDialog.show();
    }

    @Override
    protected final Void doInBackground(PhotoDeleted... photos) {
        // Only the first argument is used, and execute must get at least one record, because an
        // empty array throws outside the try.
        PhotoDeleted photo = photos[0];
        int total = 1;
        int progress = 0;
        publishProgress(progress, total);
        RecentlyDeletedDAO recentlyDeletedDAO = new RecentlyDeletedDAO(App.getApp());
        EPhotoDAO ephotoDAO = new EPhotoDAO(App.getApp());
        try {
            // This is the file's path inside the bin folder, and it is the copy source.
            String nameWithExtension = photo.getNewData();
            // Keeps the folder of the original path with its trailing slash, so
            // "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM/". The folder is recreated if it was
            // removed in the meantime.
            String folderPath = photo.getData().substring(0, photo.getData().lastIndexOf("/") + 1);
            File folder = new File(folderPath);
            if (!folder.exists())
                folder.mkdirs();
            // The extension comes from the bin file, so "<dataDir>/deleted/123.jpg" gives ".jpg".
            // The restored file gets a fresh nanosecond name and does not get its old name back.
            String extension = nameWithExtension.substring(nameWithExtension.lastIndexOf("."));
            String name = String.valueOf(System.nanoTime());
            File desF = new File(folderPath + name + extension);
            File srcF = new File(nameWithExtension);
            // If the copy fails, the exception skips every later step, so the bin file and its
            // record stay in place.
            FileUtils.copyFile(srcF, desF);
            progress++;
            publishProgress(progress, total);
            String newData = EUtils.addFileToGallery(folderPath + name + extension, photo.getMimeType());
            // The result of delete is not checked, and the record below is dropped either way.
            File fileDelete = new File(photo.getNewData());
            if (fileDelete.exists()) {
                fileDelete.delete();
            }
            recentlyDeletedDAO.deleteFromRecycleBin(photo);
            // The stored title is the new nanosecond name, not the photo's old title, and date
            // added is in seconds.
            ephotoDAO.insert(new EPhoto(newData, desF.getAbsolutePath(), System.currentTimeMillis() / 1000, "",
                    photo.getMediaType(), photo.getMimeType(), photo.getSize(), name, photo.getBucketID(), photo.getDuration()));
        } catch (FileNotFoundException e) {
            // Errors are only logged; onPostExecute still reports that the task finished.
            Log.e("TAG", "FileNotFoundException: " + e.getMessage());
        } catch (Exception e) {
            Log.e("TAG", "Exception: " + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setMax(values[1]);
        progressDialog.setProgress(values[0 / values[1] * 100]);
        progressDialog.setProgressNumberFormat("%1d/%2d");
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        progressDialog.dismiss();
        if (listener != null)
            listener.onFinished();
    }

    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
        if (isCancelled()) {
            if (listener != null)
                listener.onFinished();
        }
    }
}
