/*
 * Copies a list of photos into a target folder on a background thread, registers each copy with
 * the gallery, and stores a new EPhoto record for it. A horizontal progress dialog shows how many
 * files are done. The constructor takes the list and the target path, and onPreExecute builds the
 * dialog. doInBackground copies the files and publishes counts to onProgressUpdate. Then
 * onPostExecute, or onCancelled after a cancel, hands the photos that were added to the listener.
 * Back presses and outside touches do not close the dialog; its Cancel button cancels the task.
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
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import vn.renvinex.galleryapp.App;
import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.ephoto.EPhotoDAO;
import vn.renvinex.galleryapp.model.EPhoto;
import vn.renvinex.galleryapp.util.EUtils;

public class CopyTask extends AsyncTask<Void, Integer, List<EPhoto>> {
    private List<EPhoto> photos;
    /**
     * Destination folder path; file names are appended to it with no separator, so it must end
     * with one.
     */
    private String output;
    private WeakReference<Context> weakReference;
    private ProgressDialog progressDialog;

    /**
     * Optional; it receives the added photos both on a normal finish and after a cancel.
     */
    private OnCopyTaskFinishListener listener;

    public CopyTask(Context context, List<EPhoto> list, String target) {
        weakReference = new WeakReference<>(context);
        this.photos = list;
        this.output = target;
    }

    public interface OnCopyTaskFinishListener {
        void onFinish(List<EPhoto> photos);
    }

    public void setOnTaskFinishedListener(OnCopyTaskFinishListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(weakReference.get());
        progressDialog.setTitle(weakReference.get().getString(R.string.adding_to_album));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        // cancel(true) interrupts the worker, but the loop only tests isCancelled before each
        // photo, so the photo in progress still finishes.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, weakReference.get().getString(R.string.cancel), (dialogInterface, i) -> {
            if (!isCancelled()) {
                cancel(true);
                progressDialog.dismiss();
            }
        });
        progressDialog.show();
    }

    @Override
    protected List<EPhoto> doInBackground(Void... voids) {
        List<EPhoto> addedPhotos = new ArrayList<>();
        int total = photos.size();
        int progress = 0;
        publishProgress(progress, total);
        // Built on the application object rather than the weakly held context.
        EPhotoDAO ePhotoDAO = new EPhotoDAO(App.getApp());
        for (EPhoto photo : photos) {
            if (isCancelled())
                break;
            try {
                File folder = new File(output);
                if (!folder.exists())
                    folder.mkdirs();
                String source = photo.getData();
                // The new name is the nanosecond clock plus the source extension, so
                // "/sdcard/DCIM/a.jpg" becomes "<nanos>.jpg" and repeated copies of one file do
                // not overwrite each other. A path with no dot makes substring(-1) throw, and the
                // catch below then skips that photo.
                String name = System.nanoTime() + source.substring(source.lastIndexOf("."));
                File srcF = new File(source);
                File desF = new File(output + name);
                FileUtils.copyFile(srcF, desF);

                // Progress counts finished copies, so a photo whose copy failed is not counted and
                // the final value can stay below total.
                progress++;
                publishProgress(progress, total);
                String newData = EUtils.addFileToGallery(output + name, photo.getMimeType());

                // Date added is stored in seconds; the remaining metadata is taken from the source
                // photo.
                EPhoto ePhoto = new EPhoto(newData, desF.getAbsolutePath(), System.currentTimeMillis() / 1000, ""
                        , photo.getMediaType(), photo.getMimeType(), photo.getSize(), photo.getTitle(), photo.getBucketID(), photo.getDuration());

                // insert to gallery
                ePhotoDAO.insert(ePhoto);
                // The list gets a photo only after every step for it succeeded, because any
                // exception jumps past this line.
                addedPhotos.add(ePhoto);
            } catch (FileNotFoundException e) {
                Log.e("TAG", "FileNotFoundException: " + e.getMessage());
            } catch (Exception e) {
                Log.e("TAG", "Exception: " + e.getMessage());
            }
        }
        return addedPhotos;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setMax(values[1]);
        progressDialog.setProgress(values[0]);
        // Renders the counter as done/total, for example 3/10.
        progressDialog.setProgressNumberFormat("%1d/%2d");
    }

    @Override
    protected void onPostExecute(List<EPhoto> ePhotos) {
        super.onPostExecute(ePhotos);
        progressDialog.dismiss();
        if (listener != null)
            listener.onFinish(ePhotos);
    }

    @Override
    protected void onCancelled(List<EPhoto> ePhotos) {
        super.onCancelled(ePhotos);
        if (isCancelled()) {
            if (listener != null)
                listener.onFinish(ePhotos);
        }
    }
}
