/*
 * Moves one photo into a private recycle bin on a background thread. The file is copied to a
 * "deleted" folder under the app's data directory, and then the original is deleted. A
 * PhotoDeleted record is stored, and the photo is removed from EPhotoDAO and from the gallery. A
 * one-step progress dialog is shown from onPreExecute until the task ends. Both onPostExecute and
 * onCancelled call the listener's onFinished, so the caller is told in either case.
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

public class MoveOneToRecycleBinTask extends AsyncTask<EPhoto, Integer, Void> {
    private ProgressDialog progressDialog;
    private WeakReference<Context> weakReference;
    /**
     * Optional; it is called with no result, so the caller has to reload its own data.
     */
    private ITaskFinishedListener listener;

    /**
     * The context is held weakly and is read only in onPreExecute to build the dialog and its
     * strings.
     */
    public MoveOneToRecycleBinTask(Context context, ITaskFinishedListener listener) {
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
        // doInBackground never tests isCancelled; after a cancel, AsyncTask calls onCancelled
        // instead of onPostExecute.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, weakReference.get().getString(R.string.cancel), (dialogInterface, i) -> {
            if (!isCancelled()) {
                cancel(true);
                progressDialog.dismiss();
            }
        });
        progressDialog.show();
    }

    @Override
    protected final Void doInBackground(EPhoto... ePhotos) {
        // Only the first argument is used, and execute must get at least one photo, because an
        // empty array throws here outside the try.
        EPhoto photo = ePhotos[0];
        int total = 1;
        int progress = 0;
        publishProgress(progress, total);
        // Bin files live in the app's private data directory, for example
        // <dataDir>/deleted/<nanos>.jpg.
        String deletedPath = App.getApp().getApplicationInfo().dataDir + "/deleted/";
        RecentlyDeletedDAO recentlyDeletedDAO = new RecentlyDeletedDAO(App.getApp());
        EPhotoDAO ePhotoDAO = new EPhotoDAO(App.getApp());
        try {
            File folder = new File(deletedPath);
            if (!folder.exists())
                folder.mkdirs();
            String source = photo.getData();
            // Same naming as the other tasks, the nanosecond clock plus the source extension; a
            // source with no dot throws and is caught below.
            String name = System.nanoTime() + source.substring(source.lastIndexOf("."));
            File srcF = new File(source);
            File desF = new File(deletedPath + name);
            // Copying before deleting means a failed copy leaves the original untouched, and the
            // exception skips every later step.
            FileUtils.copyFile(srcF, desF);

            progress++;
            // The bar goes from 0/1 to 1/1 once the copy is done.
            publishProgress(progress, total);
            File fileDelete = new File(source);
            // An original that cannot be deleted stays in the gallery, and its copy goes.
            if (fileDelete.exists() && !fileDelete.delete()) {
                desF.delete();
                return null;
            }
            // The record pairs the original path with the bin path and keeps the original dates,
            // with the deletion time as a millisecond string.
            recentlyDeletedDAO.moveToRecycleBin(new PhotoDeleted(photo.get_id(), source, deletedPath + name, photo.getLongDateAdded(),
                    photo.getDateAdded(), System.currentTimeMillis() + "", photo.getMediaType(), photo.getMimeType(),
                    photo.getSize(), photo.getTitle(), photo.getBucketID(), photo.getDuration()));
            // The database row and the gallery entry are removed only after the original file is
            // gone and the bin record is stored.
            ePhotoDAO.delete(photo);
            EUtils.deleteFileFromGallery(fileDelete);
        } catch (FileNotFoundException e) {
            // Errors are only logged; onPostExecute still runs and reports that the task finished.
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
        // The dialog is dismissed here for a normal finish; after a cancel, the Cancel button
        // handler has already dismissed it.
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
