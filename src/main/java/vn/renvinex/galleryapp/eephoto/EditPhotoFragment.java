/*
 * A photo editing screen that loads one image off the UI thread, lets the user crop and rotate it,
 * apply one filter from a strip of thumbnails and tune brightness, contrast and saturation, then
 * saves the result as a JPEG and records it through EPhotoDAO. Edits flow through a chain of
 * bitmaps: originalBitmap feeds croppedBitmap, a filter applied to a copy of croppedBitmap gives
 * filteredBitmap, and the sliders applied to a copy of filteredBitmap give adjustBitmap. The flags
 * isCropping, isShowFilter and isShowAdjust track which panel is open, and each panel-opening
 * handler closes the others. The isSelected array tracks the highlighted tab. Saving captures what
 * imgToSave draws rather than reading a bitmap field, so every committed edit also updates
 * imgToSave.
 */
package vn.renvinex.galleryapp.eephoto;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import uk.co.senab.photoview.PhotoView;

import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.ephoto.EPhotoDAO;
import vn.renvinex.galleryapp.filter.EFilter;
import vn.renvinex.galleryapp.filter.FilterAdapter;
import vn.renvinex.galleryapp.filter.FilterThumbnailsManager;
import vn.renvinex.galleryapp.fragment.BaseFragment;
import vn.renvinex.galleryapp.model.EPhoto;
import vn.renvinex.galleryapp.util.EUtils;

public class EditPhotoFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener, CropImageView.OnCropImageCompleteListener {

    private String TAG = "TAG";

    PhotoView imgPreview;
    private CropImageView imgCropper;
    private ImageView imgLeft;
    private TextView tvRight;
    RecyclerView rvFilter;

    /**
     * The five tabs share one index everywhere: 0 crop, 1 filter, 2 brightness, 3 contrast, 4
     * saturation. The same index is used for imgItem, tvItem and isSelected.
     */
    private LinearLayout itemCrop, itemFilter, itemBrightness, itemContrast, itemSaturation;
    private ImageView[] imgItem = new ImageView[5];
    private TextView[] tvItem = new TextView[5];
    /**
     * setColorTabSelected keeps at most one entry true, and the slider and panel code reads these
     * flags to decide which control is active.
     */
    private boolean[] isSelected = new boolean[5];
    /**
     * isChange is set by each committed filter, slider release or crop, and is cleared only by a
     * reset. It gates the reset dialog and the confirm-before-exit dialog.
     */
    private boolean isShowFilter = false, isShowAdjust = false, isCropping = false, isChange = false;

    private ConstraintLayout adjustOptions;
    private ImageView imgAdjust;
    private TextView tvAdjust;
    private SeekBar sbBrightness, sbContrast, sbSaturation;
    /**
     * These are the neutral values: brightness 0, and contrast and saturation 1.0. They match the
     * sliders' default positions set in initActions.
     */
    private int brightnessFinal = 0;
    private float contrastFinal = 1.0f, saturationFinal = 1.0f;

    private RelativeLayout cropOptions;
    private ImageView imgRotate;
    private TextView tvReset;
    /**
     * This counts quarter turns from 0 to 3. Multiplying by 90 gives the absolute angle passed to
     * the cropper.
     */
    private int rotate = 0;

    String data;

    /**
     * Apart from bmThumb, each of these is set from a copy of originalBitmap once loading
     * finishes. Until then they are null.
     */
    Bitmap originalBitmap, croppedBitmap, filteredBitmap, adjustBitmap, bmThumb;
    /**
     * The save path reads this view's drawing, so it must always show the latest committed bitmap.
     */
    ImageView imgToSave;
    ProgressBar prbLoading;

    /**
     * Stores the image source under "data". onViewCreated reads it back, and it is passed both to
     * Glide and to new File(data).
     */
    public static EditPhotoFragment _instance(String data) {
        Bundle args = new Bundle();
        args.putString("data", data);
        EditPhotoFragment fragment = new EditPhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_edit_photo;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The listeners are wired before the arguments are read, so the controls have handlers
        // before the image arrives.
        super.onViewCreated(view, savedInstanceState);
        initActions();
        Bundle bundle = getArguments();
        if (bundle != null) {
            data = bundle.getString("data");
            if (data != null) {
                // Glide's submit().get() blocks until the bitmap is ready, so the loading runs on
                // a background thread. Only the final view updates go back to the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            originalBitmap = Glide.with(activity).asBitmap().load(data).apply(RequestOptions.skipMemoryCacheOf(true).diskCacheStrategy(DiskCacheStrategy.NONE)).submit().get();
                            int width = getResources().getDisplayMetrics().widthPixels;
                            int height = getResources().getDisplayMetrics().heightPixels;
                            // If the image is larger than the screen in either dimension, it is
                            // loaded again with an override of the screen size. For example, a
                            // 4000x3000 image on a 1080-pixel-wide screen fails the width test and
                            // is reloaded at a smaller size. The memory and disk caches are
                            // skipped on both loads.
                            if (originalBitmap.getWidth() > width || originalBitmap.getHeight() > height) {
                                originalBitmap = Glide.with(activity)
                                        .asBitmap()
                                        .load(data)
                                        .override(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels)
                                        .apply(RequestOptions.skipMemoryCacheOf(true).diskCacheStrategy(DiskCacheStrategy.NONE)).submit().get();
                            }
                        } catch (ExecutionException | InterruptedException e) {
                            // On failure a toast is shown and the method returns. The progress bar
                            // stays visible and the working bitmaps stay null.
                            e.printStackTrace();
                            activity.runOnUiThread(() -> Toast.makeText(activity,
                                    R.string.something_went_wrong, Toast.LENGTH_SHORT).show());
                            return;
                        }
                        activity.runOnUiThread(() -> {
                            // Three independent mutable copies are made so that each stage can be
                            // replaced without touching originalBitmap. The reset dialog depends
                            // on that.
                            croppedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            filteredBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            adjustBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            prbLoading.setVisibility(View.GONE);
                            imgPreview.setImageBitmap(originalBitmap);
                            imgToSave.setImageBitmap(originalBitmap);
                        });
                    }
                }.start();
            }
        }
    }

    @Override
    public void initViews(View view) {
        imgPreview = view.findViewById(R.id.imgPreview);
        imgCropper = view.findViewById(R.id.imgCropper);
        imgLeft = view.findViewById(R.id.imgLeft);
        tvRight = view.findViewById(R.id.tvRight);
        rvFilter = view.findViewById(R.id.rvFilter);
        itemCrop = view.findViewById(R.id.itemCrop);
        itemFilter = view.findViewById(R.id.itemFilter);
        itemBrightness = view.findViewById(R.id.itemBrightness);
        itemContrast = view.findViewById(R.id.itemContrast);
        itemSaturation = view.findViewById(R.id.itemSaturation);
        adjustOptions = view.findViewById(R.id.adjustOptions);
        imgAdjust = view.findViewById(R.id.imgAdjust);
        tvAdjust = view.findViewById(R.id.tvAdjust);
        sbBrightness = view.findViewById(R.id.sbBrightness);
        sbContrast = view.findViewById(R.id.sbContrast);
        sbSaturation = view.findViewById(R.id.sbSaturation);
        cropOptions = view.findViewById(R.id.cropOptions);
        imgRotate = view.findViewById(R.id.imgRotate);
        tvReset = view.findViewById(R.id.tvReset);
        imgItem[0] = view.findViewById(R.id.imgCrop);
        tvItem[0] = view.findViewById(R.id.tvCrop);
        imgItem[1] = view.findViewById(R.id.imgFilter);
        tvItem[1] = view.findViewById(R.id.tvFilter);
        imgItem[2] = view.findViewById(R.id.imgBrightness);
        tvItem[2] = view.findViewById(R.id.tvBrightness);
        imgItem[3] = view.findViewById(R.id.imgContrast);
        tvItem[3] = view.findViewById(R.id.tvContrast);
        imgItem[4] = view.findViewById(R.id.imgSaturation);
        tvItem[4] = view.findViewById(R.id.tvSaturation);
        imgToSave = view.findViewById(R.id.imgToSave);
        prbLoading = view.findViewById(R.id.prbLoading);
    }

    private void initActions() {
        onFakeBackPressed();

        imgLeft.setOnClickListener(v -> activity.onBackPressed());

        // This button has two jobs. While the cropper is open it asks for the crop asynchronously,
        // and onCropImageComplete receives the result. Otherwise it saves the current image.
        tvRight.setOnClickListener(v -> {
            if (isCropping) {
                imgCropper.setOnCropImageCompleteListener(this);
                imgCropper.getCroppedImageAsync();
            } else {
                try {
                    // The eGallery folder sits at the root of external storage. mkdir creates only
                    // this one level, and a failure here is only logged.
                    File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/eGallery");
                    if (!folder.exists()) {
                        if (folder.mkdir()) {
                            Log.d(TAG, "Folder created");
                        }
                    }
                    // Using the current millisecond time in the name gives each save its own file,
                    // for example image_<millis>.jpg.
                    String filePath = folder + "/" + "image_" + System.currentTimeMillis() + ".jpg";
                    File file = new File(filePath);

                    // loadBitmapFromView and saveImageToGallery throw IllegalStateException if the
                    // capture or the write fails, and nothing is added.
                    Bitmap bitmap = loadBitmapFromView(imgToSave);
                    // The capture comes from getDrawingCache, so the saved JPEG has the view's
                    // size rather than the size of the edited bitmap.
                    String path = saveImageToGallery(file, Objects.requireNonNull(bitmap));

                    // Add file to gallery
                    String uri = EUtils.addFileToGallery(file.getAbsolutePath(), "image/jpeg");

                    EPhotoDAO dao = new EPhotoDAO(activity);
                    // Both time values are in seconds, derived from the same clock reading as
                    // currentTimeMillis divided by 1000. The size is read with file.length() after
                    // the JPEG has been written.
                    dao.insert(new EPhoto(uri, path, System.currentTimeMillis() / 1000, EUtils.convertDateAdded(System.currentTimeMillis() / 1000), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/jpeg", file.length(), file.getName(), "", 0L));
                    showSaved();
                    // A local broadcast named "photo.edited" lets receivers registered with
                    // LocalBroadcastManager in this app process react to the new file.
                    Intent in = new Intent("photo.edited");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(in);
                } catch (IllegalArgumentException | IllegalStateException e) {
                    Toast.makeText(activity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });

        imgRotate.setOnClickListener(v -> {
            // Each tap adds 90 degrees and wraps after a full turn. From 3 (270 degrees) the next
            // tap gives 4, which is reset to 0 (0 degrees).
            rotate += 1;
            if (rotate == 4) {
                rotate = 0;
            }
            imgCropper.setRotatedDegrees(rotate * 90);
        });

        tvReset.setOnClickListener(v -> {
            // Nothing happens until some edit has been committed.
            if (isChange) {
                showConfirmReset();
            }
        });

        itemCrop.setOnClickListener(view -> {
            // The highlight is toggled first, so it follows the crop panel's open and closed
            // state.
            setColorTabSelected(0);
            if (!isCropping) {
                isCropping = true;
                beVISIBLE(cropOptions);
                beVISIBLE(imgCropper);
                // The cropper is given adjustBitmap, so a crop keeps the filter and slider
                // adjustments already applied.
                imgCropper.setImageBitmap(adjustBitmap);
                imgCropper.setGuidelines(CropImageView.Guidelines.ON);
                beINVISIBLE(imgPreview);
                if (isShowFilter) {
                    isShowFilter = false;
                    beINVISIBLE(rvFilter);
                }
                if (isShowAdjust) {
                    isShowAdjust = false;
                    beGONE(adjustOptions);
                }
            } else {
                // Closing the crop panel this way discards the crop frame and the rotation. No
                // bitmap changes.
                isCropping = false;
                rotate = 0;
                beGONE(cropOptions);
                beVISIBLE(imgPreview);
                beINVISIBLE(imgCropper);
                imgCropper.clearImage();
            }
        });

        itemFilter.setOnClickListener(view -> {
            setColorTabSelected(1);
            showLayoutFilter();
        });

        // The three adjust tabs depend on order. setColorTabSelected must update isSelected before
        // initAdjustOptions and showLayoutAdjust read it.
        itemBrightness.setOnClickListener(view -> {
            setColorTabSelected(2);
            initAdjustOptions();
            showLayoutAdjust(2);
        });

        itemContrast.setOnClickListener(view -> {
            setColorTabSelected(3);
            initAdjustOptions();
            showLayoutAdjust(3);
        });

        itemSaturation.setOnClickListener(view -> {
            setColorTabSelected(4);
            initAdjustOptions();
            showLayoutAdjust(4);
        });

        // Brightness runs from 0 to 200 with 100 as neutral, which onProgressChanged maps to -100
        // to 100.
        sbBrightness.setMax(200);
        sbBrightness.setProgress(100);
        sbBrightness.setOnSeekBarChangeListener(this);

        // Contrast runs from 0 to 20 with 0 as neutral, which maps to 1.0 to 3.0.
        sbContrast.setMax(20);
        sbContrast.setProgress(0);
        sbContrast.setOnSeekBarChangeListener(this);

        // Saturation runs from 0 to 30 with 10 as neutral, which maps to 0.0 to 3.0. In each case
        // the progress is set before the listener is attached, so these initial values trigger no
        // preview.
        sbSaturation.setMax(30);
        sbSaturation.setProgress(10);
        sbSaturation.setOnSeekBarChangeListener(this);
    }

    /**
     * Tapping an unselected tab highlights it and clears every other tab. Tapping the highlighted
     * tab clears it, which leaves no tab selected.
     */
    private void setColorTabSelected(int position) {
        if (!isSelected[position]) {
            imgItem[position].setColorFilter(getResources().getColor(R.color.colorBlue));
            tvItem[position].setTextColor(getResources().getColor(R.color.colorBlue));
            isSelected[position] = true;
            for (int i = 0; i < imgItem.length; i++) {
                if (i != position) {
                    imgItem[i].setColorFilter(null);
                    tvItem[i].setTextColor(getResources().getColor(R.color.colorDarkGray));
                    isSelected[i] = false;
                }
            }
        } else {
            imgItem[position].setColorFilter(null);
            tvItem[position].setTextColor(getResources().getColor(R.color.colorDarkGray));
            isSelected[position] = false;
        }
    }

    /**
     * This toggles the filter strip. Opening it closes the adjust and crop panels and rebuilds the
     * thumbnails each time.
     */
    private void showLayoutFilter() {
        if (!isShowFilter) {
            isShowFilter = true;
            beVISIBLE(rvFilter);
            beVISIBLE(imgPreview);
            if (isShowAdjust) {
                isShowAdjust = false;
                beGONE(adjustOptions);
            }
            if (isCropping) {
                isCropping = false;
                beGONE(cropOptions);
                beGONE(imgCropper);
            }
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The thumbnail is loaded at 72 by 54 dp, which keeps processing each
                        // filter preview cheap.
                        bmThumb = Glide.with(activity).asBitmap().load(data).apply(RequestOptions.skipMemoryCacheOf(true).diskCacheStrategy(DiskCacheStrategy.NONE)).submit(EUtils.dpToPx(72), EUtils.dpToPx(54)).get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    activity.runOnUiThread(() -> {
                        FilterThumbnailsManager filterThumbnailsManager = new FilterThumbnailsManager();
                        filterThumbnailsManager.clearThumbs();
                        //add normal bitmap first
                        EFilter normalEFilter = new EFilter(bmThumb, new Filter("None"));
                        filterThumbnailsManager.addThumb(normalEFilter);

                        List<Filter> filters = FilterPack.getFilterPack(activity);
                        for (Filter filter : filters) {
                            filterThumbnailsManager.addThumb(new EFilter(bmThumb, filter));
                        }

                        // Thumbnails are processed on the UI thread after the load. eFilters is
                        // the same list the adapter shows, so the click position indexes it
                        // directly.
                        List<EFilter> eFilters = filterThumbnailsManager.processThumbs();
                        FilterAdapter adapter = new FilterAdapter(activity, eFilters, new File(data));
                        rvFilter.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
                        rvFilter.setHasFixedSize(true);
                        rvFilter.setAdapter(adapter);
                        adapter.setListener(position -> {
                            // A new filter replaces the previous adjustments, so the sliders
                            // return to neutral.
                            applyFilter(eFilters.get(position));
                            resetSeekBar();
                        });
                    });
                }
            }.start();
        } else {
            isShowFilter = false;
            beINVISIBLE(rvFilter);
        }
    }

    private void initAdjustOptions() {
        // Because isSelected has at most one true entry, at most one branch runs. It sets the
        // header and shows only the matching slider. If the tab was just toggled off, nothing
        // changes here.
        if (isSelected[2]) {
            imgAdjust.setImageResource(R.drawable.ic_brightness_blue_20dp);
            tvAdjust.setText(getString(R.string.brightness));
            beVISIBLE(sbBrightness);
            beINVISIBLE(sbContrast);
            beINVISIBLE(sbSaturation);
        }
        if (isSelected[3]) {
            imgAdjust.setImageResource(R.drawable.ic_contrast_blue_20dp);
            tvAdjust.setText(getString(R.string.contrast));
            beINVISIBLE(sbBrightness);
            beVISIBLE(sbContrast);
            beINVISIBLE(sbSaturation);
        }
        if (isSelected[4]) {
            imgAdjust.setImageResource(R.drawable.ic_saturation_blue_20dp);
            tvAdjust.setText(getString(R.string.saturation));
            beINVISIBLE(sbBrightness);
            beINVISIBLE(sbContrast);
            beVISIBLE(sbSaturation);
        }
    }

    private void showLayoutAdjust(int position) {
        // If the panel is already open and another adjust tab is tapped, neither branch runs. The
        // panel stays open with the slider that initAdjustOptions just swapped in. Deselecting the
        // current tab closes it.
        if (!isShowAdjust && isSelected[position]) {
            isShowAdjust = true;
            beVISIBLE(adjustOptions);
            beVISIBLE(imgPreview);
            if (isShowFilter) {
                isShowFilter = false;
                beINVISIBLE(rvFilter);
            }
            if (isCropping) {
                isCropping = false;
                beGONE(cropOptions);
                beGONE(imgCropper);
            }
        } else if (!isSelected[position]) {
            isShowAdjust = false;
            beGONE(adjustOptions);
        }
    }

    /**
     * Apply the selected filter to Photo
     *
     * @param filter Filter to apply
     */
    final void applyFilter(@NonNull final EFilter filter) {
        // Change is done
        isChange = true;
        // Regenerate Bitmap
        filteredBitmap = croppedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The filter is applied to a fresh copy of croppedBitmap, so filters do not stack. Picking
        // another filter replaces the previous one.
        filteredBitmap = filter.getFilter().processFilter(filteredBitmap);
        // adjustBitmap is reset to the plain filtered result, which drops any slider adjustments.
        // That is why the strip's listener also resets the sliders.
        adjustBitmap = filteredBitmap.copy(Bitmap.Config.ARGB_8888, true);
        imgPreview.setImageBitmap(filteredBitmap);
        imgToSave.setImageBitmap(filteredBitmap);
    }

    /**
     * try-with-resources closes the stream on every path. The returned absolute path is stored
     * with the EPhoto record.
     */
    private String saveImageToGallery(@NonNull File imageFile, @NonNull Bitmap bitmap) {
        try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
            // Quality 100. A failed write throws IllegalStateException and returns no path.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) throw new IOException("not written");
            outputStream.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return imageFile.getAbsolutePath();
    }

    private Bitmap loadBitmapFromView(@NonNull View view) {
        // getDrawingCache needs the cache to be enabled. createBitmap copies it, so the result
        // survives disabling the cache afterwards.
        view.setDrawingCacheEnabled(true);
        Bitmap returnBitmap;
        try {
            returnBitmap = Bitmap.createBitmap(view.getDrawingCache());
        } catch (Exception e) {
            view.setDrawingCacheEnabled(false);
            throw new IllegalStateException(e);
        }
        view.setDrawingCacheEnabled(false);
        return returnBitmap;

    }

    final void resetSeekBar() {
        // The values are reset here too, as onProgressChanged skips a slider whose tab is not
        // selected.
        brightnessFinal = 0;
        contrastFinal = 1.0f;
        saturationFinal = 1.0f;
        // These setProgress calls still reach onProgressChanged. For the selected tab, the preview
        // is recomputed from the neutral value, which shows the unadjusted image.
        sbBrightness.setProgress(100);
        sbContrast.setProgress(0);
        sbSaturation.setProgress(10);
    }

    /**
     * Only a visible view is changed here, so beINVISIBLE never turns a GONE view into an
     * INVISIBLE one, and the reverse holds for beGONE.
     */
    private void beGONE(@NonNull final View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    private void beINVISIBLE(@NonNull final View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void beVISIBLE(@NonNull final View view) {
        // Any hidden view, whether INVISIBLE or GONE, is made visible.
        if (view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This dialog shares its layout with the exit confirmation. Only the top button's label and
     * action differ.
     */
    private void showConfirmReset() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.setContentView(R.layout.dialog_confirm_edit_photo_frag);

        Button btnResetChanges = bottomSheetDialog.findViewById(R.id.btnTop);
        Button btnContinue = bottomSheetDialog.findViewById(R.id.btnBottom);

        if (btnResetChanges != null) {
            btnResetChanges.setText(R.string.reset_changes);
            btnResetChanges.setOnClickListener(view -> {
                isChange = false;
                // Each stage is rebuilt from originalBitmap as a fresh copy. The cropper is also
                // updated so an open crop panel shows the original.
                croppedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                filteredBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                adjustBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                imgCropper.setImageBitmap(originalBitmap);
                imgPreview.setImageBitmap(originalBitmap);
                imgToSave.setImageBitmap(originalBitmap);
                bottomSheetDialog.dismiss();
            });
        }

        if (btnContinue != null) {
            btnContinue.setOnClickListener(view -> bottomSheetDialog.dismiss());
        }

        bottomSheetDialog.show();
    }

    /**
     * This always returns true, so the key listener consumes the back press. The screen is left
     * only when the discard button pops the back stack.
     */
    private boolean showConfirmCancel() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.setContentView(R.layout.dialog_confirm_edit_photo_frag);

        Button btnDiscardChanges = bottomSheetDialog.findViewById(R.id.btnTop);
        Button btnContinue = bottomSheetDialog.findViewById(R.id.btnBottom);

        if (btnDiscardChanges != null) {
            btnDiscardChanges.setText(R.string.discard_changes_n_exit);
            btnDiscardChanges.setOnClickListener(view -> {
                activity.getSupportFragmentManager().popBackStack();
                bottomSheetDialog.dismiss();
            });
        }

        if (btnContinue != null) {
            btnContinue.setOnClickListener(view -> bottomSheetDialog.dismiss());
        }

        bottomSheetDialog.show();
        return true;
    }

    private void showSaved() {
        // The dialog cannot be cancelled by the user. It closes only on the timer below.
        Dialog dialog = new Dialog(activity, R.style.Scale_Dialog_Theme);
        dialog.setContentView(R.layout.dialog_saved);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The back stack is popped after 1500 ms, whether or not the dialog is still showing.
        new Handler().postDelayed(() -> {
            activity.getSupportFragmentManager().popBackStack();
        }, 1500);

        Handler handler = new Handler();
        Runnable runnable = () -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        };
        // If the dialog is dismissed any other way, the pending dismiss callback is removed so it
        // does not run again.
        dialog.setOnDismissListener(dialogInterface -> handler.removeCallbacks(runnable));

        handler.postDelayed(runnable, 1500);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Live preview only: the moved slider's new value with the other two is applied to a copy
        // of filteredBitmap, as a release applies them, and nothing is stored. The isSelected
        // check makes programmatic setProgress calls, such as those from resetSeekBar, do nothing
        // unless that tab is selected. Example: progress 150 gives brightness 50, and 0 gives -100.
        if (seekBar.getId() == R.id.sbBrightness && isSelected[2]) {
            brightnessFinal = progress - 100;
            imgPreview.setImageBitmap(adjustedCopy());
        }
        if (seekBar.getId() == R.id.sbContrast && isSelected[3]) {
            // Contrast is offset by 10 before scaling. Progress 0 gives 1.0, and 20 gives 30 * 0.1
            // = 3.0.
            progress += 10;
            contrastFinal = progress * .1f;
            imgPreview.setImageBitmap(adjustedCopy());
        }
        if (seekBar.getId() == R.id.sbSaturation && isSelected[4]) {
            // Saturation is scaled directly. Progress 10 gives 1.0 (neutral), 0 gives 0.0, and 30
            // gives 3.0.
            saturationFinal = progress * .1f;
            imgPreview.setImageBitmap(adjustedCopy());
        }
    }

    /**
     * The three slider values applied, in the order onStopTrackingTouch applies them, to a copy of
     * filteredBitmap.
     */
    private Bitmap adjustedCopy() {
        Filter myFilter = new Filter();
        myFilter.addSubFilter(new BrightnessSubFilter(brightnessFinal));
        myFilter.addSubFilter(new ContrastSubFilter(contrastFinal));
        myFilter.addSubFilter(new SaturationSubfilter(saturationFinal));
        // Working on a copy leaves filteredBitmap unchanged as the base for the next preview or
        // release.
        return myFilter.processFilter(filteredBitmap.copy(Bitmap.Config.ARGB_8888, true));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Any of the three sliders commits on release. All three values are applied together to a
        // new copy of filteredBitmap, so repeated releases do not compound.
        isChange = true;
        Bitmap resultBitmap = filteredBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Filter myFilter = new Filter();
        myFilter.addSubFilter(new BrightnessSubFilter(brightnessFinal));
        myFilter.addSubFilter(new ContrastSubFilter(contrastFinal));
        myFilter.addSubFilter(new SaturationSubfilter(saturationFinal));
        adjustBitmap = myFilter.processFilter(resultBitmap);
        imgPreview.setImageBitmap(adjustBitmap);
        // imgToSave is updated along with the preview so the next save captures the committed
        // adjustment.
        imgToSave.setImageBitmap(adjustBitmap);
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // If the crop fails or returns no bitmap, nothing changes and the cropper stays open.
        if (result.getError() == null && result.getBitmap() != null) {
            isChange = true;

            // This toggles the crop tab's highlight along with closing the cropper, as the crop
            // tab's own close branch does.
            setColorTabSelected(0);
            isCropping = false;
            beGONE(cropOptions);
            beVISIBLE(imgPreview);
            beINVISIBLE(imgCropper);

            // All three stages now refer to the same cropped bitmap, so the crop keeps any filter
            // and adjustments. Later stages copy before processing, so this shared bitmap is not
            // changed in place.
            filteredBitmap = result.getBitmap();
            croppedBitmap = result.getBitmap();
            adjustBitmap = result.getBitmap();

            imgPreview.setImageBitmap(adjustBitmap);
            imgToSave.setImageBitmap(adjustBitmap);
            // The adjustments are in the new base now, so the sliders go back to neutral.
            resetSeekBar();
        }
    }

    /**
     * Handles the back key: closes an open crop, filter or adjust panel first,
     * and asks for confirmation before leaving when there are unsaved changes.
     */
    private void onFakeBackPressed() {
        if (getView() == null) {
            return;
        }
        // A key listener only receives the back key when the view is focusable and holds focus.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            // Only the key release is acted on. Other events fall through to return false.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Open panels are closed in priority order: crop first, then the filter strip,
                    // then the adjust panel. Only after that does an unsaved change trigger the
                    // exit confirmation.
                    if (isCropping) {
                        setColorTabSelected(0);
                        isCropping = false;
                        rotate = 0;
                        beGONE(cropOptions);
                        beVISIBLE(imgPreview);
                        beINVISIBLE(imgCropper);
                        imgCropper.clearImage();
                        return true;
                    } else if (isShowFilter) {
                        setColorTabSelected(1);
                        beINVISIBLE(rvFilter);
                        isShowFilter = false;
                        return true;
                    } else if (isShowAdjust) {
                        // The visible slider shows which adjust tab opened the panel. Toggling
                        // that tab's highlight clears it as the panel closes.
                        if (sbBrightness.getVisibility() == View.VISIBLE) {
                            setColorTabSelected(2);
                            beGONE(adjustOptions);
                            isShowAdjust = false;
                        }
                        if (sbContrast.getVisibility() == View.VISIBLE) {
                            setColorTabSelected(3);
                            beGONE(adjustOptions);
                            isShowAdjust = false;
                        }
                        if (sbSaturation.getVisibility() == View.VISIBLE) {
                            setColorTabSelected(4);
                            beGONE(adjustOptions);
                            isShowAdjust = false;
                        }
                        return true;
                    } else if (isChange) {
                        return showConfirmCancel();
                    }
                }
            }
            // Returning false lets the activity handle back normally when no panel is open and
            // nothing has changed.
            return false;
        });
    }

}
