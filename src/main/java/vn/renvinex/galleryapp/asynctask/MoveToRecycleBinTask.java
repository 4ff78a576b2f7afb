/*
 * Moves a list of photos into a private recycle bin on a background thread, one photo at a time.
 * Each file is copied into a "deleted" folder under the app's data directory, and then its
 * original is deleted. A PhotoDeleted record is stored, and the photo is dropped from EPhotoDAO
 * and from the gallery. A progress dialog counts finished copies against the list size. Both
 * onPostExecute and onCancelled call the listener's onFinished, so the caller can refresh whether
 * the run completed or was stopped.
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

public class MoveToRecycleBinTask extends AsyncTask<List<EPhoto>, Integer, Void> {
    private ProgressDialog progressDialog;
    /**
     * Read only in onPreExecute to build the dialog.
     */
    private WeakReference<Context> weakReference;
    private ITaskFinishedListener listener;

    public MoveToRecycleBinTask(Context context, ITaskFinishedListener listener) {
        this.listener = listener;
        weakReference = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(weakReference.get());
        progressDialog.setTitle(weakReference.get().getString(R.string.moving_to_recent_deleted));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        // The loop condition tests isCancelled before each photo, so a cancel takes effect only
        // after the current photo is finished.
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
    protected final Void doInBackground(List<EPhoto>... listPhoto) {
        // Only the first list passed to execute is used; the photos in it are handled in list
        // order.
        List<EPhoto> photos = listPhoto[0];
        int total = photos.size();
        int progress = 0;
        publishProgress(progress, total);
        // All photos go to one shared folder, for example <dataDir>/deleted/<nanos>.jpg; the
        // nanosecond names keep files with the same name from colliding.
        String deletedPath = App.getApp().getApplicationInfo().dataDir + "/deleted/";
        RecentlyDeletedDAO recentlyDeletedDAO = new RecentlyDeletedDAO(App.getApp());
        EPhotoDAO ePhotoDAO = new EPhotoDAO(App.getApp());
        for (int i = 0; i < photos.size() && !isCancelled(); i++) {
            try {
                File folder = new File(deletedPath);
                // Checked on every pass, so the folder is recreated if something removes it during
                // the run.
                if (!folder.exists())
                    folder.mkdirs();
                EPhoto photo = photos.get(i);
                String source = photo.getData();
                String name = System.nanoTime() + source.substring(source.lastIndexOf("."));
                File srcF = new File(source);
                File desF = new File(deletedPath + name);
                // A failed copy throws before the original is touched, so that photo keeps its
                // file, its row and its gallery entry.
                FileUtils.copyFile(srcF, desF);

                // Counts copies, not completed moves, so a photo whose original could not be
                // deleted is still counted.
                progress++;
                publishProgress(progress, total);
                File fileDelete = new File(source);
                // An original that cannot be deleted stays in the gallery, and its copy goes.
                if (fileDelete.exists() && !fileDelete.delete()) {
                    desF.delete();
                    continue;
                }
                // The record pairs the original path with the bin path and keeps the original
                // dates, with the deletion time as a millisecond string.
                recentlyDeletedDAO.moveToRecycleBin(new PhotoDeleted(photo.get_id(), source, deletedPath + name, photo.getLongDateAdded(),
                        photo.getDateAdded(), System.currentTimeMillis() + "", photo.getMediaType(), photo.getMimeType(),
                        photo.getSize(), photo.getTitle(), photo.getBucketID(), photo.getDuration()));
                // Removal from the database and the gallery happens only after the file is deleted
                // and the bin record is stored.
                ePhotoDAO.delete(photo);
                EUtils.deleteFileFromGallery(fileDelete);
            } catch (FileNotFoundException e) {
                // Each photo fails on its own: the error is logged and the loop goes on with the
                // next one.
                Log.e("TAG", "FileNotFoundException: " + e.getMessage());
            } catch (Exception e) {
                Log.e("TAG", "Exception: " + e.getMessage());
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setMax(values[1]);
        // With values of (2, 5), the bar is at 2 of 5 and the label reads 2/5.
        progressDialog.setProgress(values[0]);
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
        // Called instead of onPostExecute after a cancel; the dialog is already gone, so only the
        // listener is notified.
        if (isCancelled()) {
            if (listener != null)
                listener.onFinished();
        }
    }
}
