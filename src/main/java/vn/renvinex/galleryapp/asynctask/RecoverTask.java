/*
 * Restores a list of photos from the recycle bin on a background thread. For each entry, the bin
 * file is copied back into its original folder under a new nanosecond name and registered with the
 * gallery. Then the bin file and its record are removed, and a new EPhoto is inserted. A progress
 * dialog counts restored copies against the list size. Both onPostExecute and onCancelled call the
 * listener's onFinished.
 */
package vn.renvinex.galleryapp.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.commons.io.FileUtils;

import vn.renvinex.galleryapp.App;
import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.einterface.ITaskFinishedListener;
import vn.renvinex.galleryapp.ephoto.EPhotoDAO;
import vn.renvinex.galleryapp.model.EPhoto;
import vn.renvinex.galleryapp.recentlydeleted.PhotoDeleted;
import vn.renvinex.galleryapp.recentlydeleted.RecentlyDeletedDAO;
import vn.renvinex.galleryapp.util.EUtils;

public class RecoverTask extends AsyncTask<List<PhotoDeleted>, Integer, Void> {
    private ProgressDialog progressDialog;
    private WeakReference<Context> weakReference;
    private ITaskFinishedListener listener;

    public RecoverTask(Context context, ITaskFinishedListener listener) {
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
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, weakReference.get().getString(R.string.cancel), (dialogInterface, i) -> {
            if (!isCancelled()) {
                cancel(true);
                progressDialog.dismiss();
            }
        });
        progressDialog.show();
    }

    @Override
    @SafeVarargs
    protected final Void doInBackground(List<PhotoDeleted>... ePhotos) {
        // Only the first list passed to execute is used.
        List<PhotoDeleted> photos = ePhotos[0];
        int total = photos.size();
        int progress = 0;
        // Total is the full list size, including entries skipped below, so the final count can
        // stay below it.
        publishProgress(progress, total);
        RecentlyDeletedDAO recentlyDeletedDAO = new RecentlyDeletedDAO(App.getApp());
        EPhotoDAO ephotoDAO = new EPhotoDAO(App.getApp());
        for (int i = 0; i < photos.size(); i++) {
            // Entries without an id are skipped and do not advance the progress count.
            if (photos.get(i).get_id() == null)
                continue;
            // Logs each id at error level as it is processed.
            Log.e("TAG", "doInBackground: " + photos.get(i).get_id());
            try {
                String nameWithExtension = photos.get(i).getNewData();
                // Takes the folder of the original path, keeping its trailing slash, so
                // "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM/".
                String folderPath = photos.get(i).getData().substring(0, photos.get(i).getData().lastIndexOf("/") + 1);
                File folder = new File(folderPath);
                if (!folder.exists())
                    folder.mkdirs();
                PhotoDeleted photo = photos.get(i);
                // The extension comes from the bin file, and the restored copy gets a new
                // nanosecond name, for example "/sdcard/DCIM/<nanos>.jpg".
                String extension = nameWithExtension.substring(nameWithExtension.lastIndexOf("."));
                String name = String.valueOf(System.nanoTime());
                File desF = new File(folderPath + name + extension);
                File srcF = new File(nameWithExtension);
                FileUtils.copyFile(srcF, desF);
                // Counts copies that finished, so an entry whose copy failed is not counted.
                progress++;
                publishProgress(progress, total);
                String newData = EUtils.addFileToGallery(folderPath + name + extension, photo.getMimeType());
                // The result of delete is not checked, and the bin record is dropped either way.
                File fileDelete = new File(photo.getNewData());
                if (fileDelete.exists()) {
                    fileDelete.delete();
                }
                recentlyDeletedDAO.deleteFromRecycleBin(photo);
                // The title is set to the new nanosecond name, and date added is in seconds.
                ephotoDAO.insert(new EPhoto(newData, desF.getAbsolutePath(), System.currentTimeMillis() / 1000, "",
                        photo.getMediaType(), photo.getMimeType(), photo.getSize(), name, photo.getBucketID(), photo.getDuration()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setMax(values[1]);
        // With values of (1, 4), the bar is at 1 of 4 and the label reads 1/4.
        progressDialog.setProgress(values[0]);
        progressDialog.setProgressNumberFormat("%1d/%2d");
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Closes the dialog for a normal finish; after a cancel, the Cancel button handler has
        // already dismissed it.
        progressDialog.dismiss();
        if (listener != null)
            listener.onFinished();
    }

    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
        // Called instead of onPostExecute after a cancel, so the listener is still told that the
        // task ended.
        if (isCancelled()) {
            if (listener != null)
                listener.onFinished();
        }
    }
}
