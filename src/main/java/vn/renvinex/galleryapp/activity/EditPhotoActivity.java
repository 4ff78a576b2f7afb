/*
 * Runs a photo editor over one image whose file path arrives in the "data" intent extra. The image
 * is decoded off the main thread, then passed through a chain of bitmaps for the crop, filter and
 * brightness/contrast/saturation stages, each started from the output of another stage. A five-tab
 * strip opens one tool panel at a time, and back closes an open panel before it can leave the
 * screen. The "done" action renders the imgToSave view into a new JPEG, registers it with the
 * gallery and the app's own photo table, and broadcasts "photo.edited" with the new id. isChange
 * records whether anything was edited; it enables the reset button and makes back ask before
 * leaving.
 */
package vn.renvinex.galleryapp.activity;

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
import android.view.LayoutInflater;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.flurry.android.FlurryAgent;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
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
import java.util.concurrent.ExecutionException;

import uk.co.senab.photoview.PhotoView;

import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.ephoto.EPhotoDAO;
import vn.renvinex.galleryapp.filter.EFilter;
import vn.renvinex.galleryapp.filter.FilterAdapter;
import vn.renvinex.galleryapp.filter.FilterThumbnailsManager;
import vn.renvinex.galleryapp.model.EPhoto;
import vn.renvinex.galleryapp.util.EUtils;

/**
 * Listens to the three seek bars itself and receives the cropper's asynchronous result, so all
 * editing callbacks land on this one instance.
 */
public class EditPhotoActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener,
        CropImageView.OnCropImageCompleteListener {

    private TabLayout tabEditSelection;
    PhotoView imgPreview;
    private CropImageView imgCropper;
    private ImageView imgLeft;
    private TextView tvRight;

    RecyclerView rvFilter;

    private LinearLayout adjustOptions;
    private ImageView imgAdjust;
    private TextView tvAdjust;
    private SeekBar sbBrightness, sbContrast, sbSaturation;

    private RelativeLayout cropOptions;
    private ImageView imgRotate;
    private TextView tvReset;

    ImageView imgToSave;
    ProgressBar prbLoading;

    String data;
    /**
     * originalBitmap is the decoded image and is never passed to a filter, only copied, so reset
     * can restore it; croppedBitmap is the base for filters, filteredBitmap is the filter result
     * that adjustments start from, and adjustBitmap is the adjusted result that the cropper starts
     * from.
     */
    Bitmap originalBitmap, filteredBitmap, croppedBitmap, adjustBitmap;
    /**
     * Small decode used for the filter previews, rebuilt each time the filter panel opens.
     */
    Bitmap bmThumb;

    private boolean isShowFilter = false;
    private boolean isShowAdjust = false;
    private boolean isCropping = false;
    /**
     * Set by a filter choice, an adjustment release or a finished crop, and cleared only by the
     * reset dialog; while it is false the reset button does nothing and back leaves without
     * asking.
     */
    private boolean isChange = false;

    /**
     * Adjustment values derived from the seek bars; 0, 1.0 and 1.0 are the neutral values that
     * match the sliders' starting positions of 100, 0 and 10.
     */
    private int brightnessFinal = 0;
    private float contrastFinal = 1.0f;
    private float saturationFinal = 1.0f;

    /**
     * Parallel arrays indexed by tab position, so tab i shows tabLabels[i] with tabImages[i]; the
     * order crop, filter, brightness, contrast, saturation is the one showEditor and onBackPressed
     * rely on.
     */
    private int[] tabImages = {R.drawable.ic_crop_20dp, R.drawable.ic_filter_20dp,
            R.drawable.ic_brightness_20dp, R.drawable.ic_contrast_20dp, R.drawable.ic_saturation_20dp};
    private int[] tabLabels = {R.string.crop, R.string.filter, R.string.brightness, R.string.contrast,
            R.string.saturation};

    /**
     * Position of the tab whose panel is open, or -1 after a tab was tapped again to close its
     * panel; onTabReselected compares against it to choose between closing and reopening.
     */
    private int selectPosition = -1;
    /**
     * Quarter turns applied in the cropper, kept in 0..3 and cleared by hideCrop.
     */
    private int rotate = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo);
        FlurryAgent.logEvent(getClass().getName());

        initViews();
        initActions();

        // Without this extra nothing is loaded and the progress bar stays visible.
        data = getIntent().getStringExtra("data");

        if (data != null) {
            // Glide's submit().get() blocks until the decode finishes, so the load runs on its own
            // thread and hands results back through runOnUiThread.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    File file = new File(data);
                    if (!file.exists()) {
                        runOnUiThread(() -> Toast.makeText(EditPhotoActivity.this,
                                getString(R.string.something_went_wrong),
                                Toast.LENGTH_SHORT).show());
                        return;
                    }
                    try {
                        // Both caches are skipped so every load decodes the file afresh.
                        originalBitmap = Glide.with(EditPhotoActivity.this)
                                .asBitmap()
                                .load(data)
                                .apply(RequestOptions
                                        .skipMemoryCacheOf(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                                .submit().get();
                        int maxWidth = getResources().getDisplayMetrics().widthPixels;
                        int maxHeight = getResources().getDisplayMetrics().heightPixels;
                        // An image wider or taller than the screen is decoded a second time with
                        // the screen size as the target; e.g. a 4000x3000 photo on a
                        // 1080-pixel-wide screen exceeds the width and is reloaded.
                        if (originalBitmap.getWidth() > maxWidth || originalBitmap.getHeight() > maxHeight) {
                            originalBitmap = Glide.with(EditPhotoActivity.this)
                                    .asBitmap()
                                    .load(data)
                                    .override(getResources().getDisplayMetrics().widthPixels,
                                            getResources().getDisplayMetrics().heightPixels)
                                    .apply(RequestOptions
                                            .skipMemoryCacheOf(true)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                                    .submit().get();
                        }
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> Toast.makeText(EditPhotoActivity.this,
                                getString(R.string.something_went_wrong),
                                Toast.LENGTH_SHORT).show());
                        return;
                    }

                    runOnUiThread(() -> {
                        // The three working bitmaps are mutable ARGB_8888 copies, so later filter
                        // steps never touch originalBitmap, which the reset dialog copies from
                        // again.
                        croppedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        filteredBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        adjustBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        prbLoading.setVisibility(View.GONE);
                        imgPreview.setImageBitmap(originalBitmap);
                        imgToSave.setImageBitmap(originalBitmap);
                    });
                }
            };
            thread.start();
        }
    }

    /**
     * Builds the five tabs with a custom icon-and-label view from the parallel arrays, then looks
     * up the views of each tool panel.
     */
    private void initViews() {
        //tab
        tabEditSelection = findViewById(R.id.tabEditSelection);
        for (int i = 0; i < 5; i++) {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.layout_tab_text_icon, null);
            TextView tvTab = linearLayout.findViewById(R.id.tvTab);
            ImageView imgTab = linearLayout.findViewById(R.id.imgTab);
            tvTab.setText(getResources().getString(tabLabels[i]));
            imgTab.setImageResource(tabImages[i]);
            new TabLayout.Tab().setCustomView(linearLayout);
            // Tabs are added unselected, so no panel opens until the user taps one.
            tabEditSelection.addTab(tabEditSelection.newTab(), i, false);
            tabEditSelection.getTabAt(i).setCustomView(linearLayout);
        }

        //image
        imgPreview = findViewById(R.id.imgPreview);
        imgCropper = findViewById(R.id.imgCropper);

        //Top group
        imgLeft = findViewById(R.id.imgLeft);
        tvRight = findViewById(R.id.tvRight);

        //filters
        rvFilter = findViewById(R.id.rvFilter);

        //adjust = brightness + contrast + saturation
        //group
        adjustOptions = findViewById(R.id.adjustOptions);

        //img + text
        imgAdjust = findViewById(R.id.imgAdjust);
        tvAdjust = findViewById(R.id.tvAdjust);

        //seek bars
        sbBrightness = findViewById(R.id.sbBrightness);
        sbContrast = findViewById(R.id.sbContrast);
        sbSaturation = findViewById(R.id.sbSaturation);

        //crop
        //group
        cropOptions = findViewById(R.id.cropOptions);
        imgRotate = findViewById(R.id.imgRotate);
        tvReset = findViewById(R.id.tvReset);

        //image to save
        imgToSave = findViewById(R.id.imgToSave);

        prbLoading = findViewById(R.id.prbLoading);
    }

    /**
     * Wires the top bar, crop controls, tab strip and seek bars; the seek bar ranges set here are
     * what the value formulas in onProgressChanged assume.
     */
    private void initActions() {
        imgLeft.setOnClickListener(v -> onBackPressed());
        // While cropping, the right-hand action starts an asynchronous crop whose result arrives
        // in onCropImageComplete; otherwise it saves.
        tvRight.setOnClickListener(v -> {
            if (isCropping) {
                tvRight.setText(getString(R.string.done));
                imgCropper.setOnCropImageCompleteListener(this);
                // On completing the cropping, the class handling the event "onCropImageComplete" is called
                imgCropper.getCroppedImageAsync();
            } else {
                saveImage();
            }
        });


        //crop
        imgRotate.setOnClickListener(v -> {
            // Cycles through 0, 90, 180 and 270 degrees; a fourth tap wraps back to 0.
            rotate = rotate + 1;
            if (rotate == 4) rotate = 0;
            imgCropper.setRotatedDegrees(rotate * 90);
        });

        // Reset asks for confirmation only after an edit; with no edit the tap is ignored.
        tvReset.setOnClickListener(v -> {
            // crop
            if (isChange) {
                showConfirmResetDialog();
            }
        });

        // onTabUnselected needs no work because showEditor hides the other panels itself.
        tabEditSelection.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                selectPosition = position;
                showEditor(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Tapping the open tab again closes its panel and clears selectPosition; tapping it
            // once more reopens it, because selectPosition no longer matches.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                if (position == selectPosition) {
                    selectPosition = -1;
                    tab.getCustomView().setSelected(false);

                    if (position == 0) hideCrop();
                    else if (position == 1) hideFilterLayout();
                    else if (position == 2 || position == 3 || position == 4) hideAdjustLayout();
                } else {
                    tab.getCustomView().setSelected(true);
                    selectPosition = position;
                    showEditor(position);
                }
            }
        });

        // seekbar listener
        sbBrightness.setMax(200);
        sbBrightness.setProgress(100);
        sbBrightness.setOnSeekBarChangeListener(this);

        // Contrast 0..20 maps to 1.0..3.0, starting at the neutral 1.0.
        sbContrast.setMax(20);
        sbContrast.setProgress(0);
        sbContrast.setOnSeekBarChangeListener(this);

        // Saturation 0..30 maps to 0.0..3.0, with the neutral 1.0 at progress 10.
        sbSaturation.setMax(30);
        sbSaturation.setProgress(10);
        sbSaturation.setOnSeekBarChangeListener(this);
    }

    /**
     * Opens the panel for a tab position after hiding the panels of the other kinds; the three
     * adjust positions share one panel, and moving among them only swaps the visible seek bar.
     */
    private void showEditor(int tabPosition) {
        switch (tabPosition) {
            case 0: // crop
                hideAdjustLayout();
                hideFilterLayout();
                showCrop();
                break;
            case 1: // filter
                hideAdjustLayout();
                hideCrop();
                showFilterLayout();
                break;
            case 2: // brightness
                hideCrop();
                hideFilterLayout();
                showBrightness();
                break;
            case 3: // contrast
                hideCrop();
                hideFilterLayout();
                showContrast();
                break;
            case 4: // saturation
                hideCrop();
                hideFilterLayout();
                showSaturation();
                break;
        }
    }

    /**
     * Crop works on adjustBitmap, so the current filter and adjustments are part of the image
     * being cropped.
     */
    private void showCrop() {
        isCropping = true;
        tvRight.setText(getString(R.string.apply));
        cropOptions.setVisibility(View.VISIBLE);
        imgCropper.setVisibility(View.VISIBLE);
        imgCropper.setImageBitmap(adjustBitmap);
        imgCropper.setGuidelines(CropImageView.Guidelines.ON);
        imgPreview.setVisibility(View.INVISIBLE);
    }

    /**
     * Leaving crop without applying drops the cropper's image and the rotation, so an unapplied
     * crop or turn is discarded.
     */
    private void hideCrop() {
        isCropping = false;
        rotate = 0;
        tvRight.setText(getString(R.string.done));
        cropOptions.setVisibility(View.GONE);
        imgPreview.setVisibility(View.VISIBLE);
        imgCropper.setVisibility(View.INVISIBLE);
        imgCropper.clearImage();
    }

    /**
     * Each time the panel opens, the thumbnail strip is rebuilt on a background thread from a
     * small decode of the source file, not from the edited bitmaps.
     */
    private void showFilterLayout() {
        isShowFilter = true;
        rvFilter.setVisibility(View.VISIBLE);
        imgPreview.setVisibility(View.VISIBLE);

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    bmThumb = Glide.with(EditPhotoActivity.this)
                            .asBitmap()
                            .load(data)
                            .apply(RequestOptions
                                    .skipMemoryCacheOf(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                            .submit(EUtils.dpToPx(72.0f),
                                    EUtils.dpToPx(54.0f)).get();
                } catch (ExecutionException | InterruptedException e) {
                    Log.e("TAG", "showFilterLayout: " + e.getMessage());
                }

                runOnUiThread(() -> {
                    FilterThumbnailsManager manager = new FilterThumbnailsManager();
                    manager.clearThumbs();
                    // A filter named "None" with no subfilters is added ahead of the pack's
                    // filters.
                    Filter filter = new Filter("None");
                    EFilter eFilter = new EFilter(bmThumb, filter);
                    manager.addThumb(eFilter);
                    List<Filter> filters = FilterPack.getFilterPack(EditPhotoActivity.this);
                    for (Filter f : filters) {
                        eFilter = new EFilter(bmThumb, f);
                        manager.addThumb(eFilter);
                    }
                    List<EFilter> eFilters = manager.processThumbs();
                    FilterAdapter adapter = new FilterAdapter(EditPhotoActivity.this,
                            eFilters, new File(data));
                    rvFilter.setHasFixedSize(true);
                    rvFilter.setAdapter(adapter);
                    // The clicked index is looked up in the same processed list the adapter shows;
                    // the sliders then go back to neutral, since adjustments made earlier are not
                    // carried into the new filtered bitmap.
                    adapter.setListener(i -> {
                        EFilter filter1 = eFilters.get(i);
                        applyFilter(filter1);
                        resetSeekBar();
                    });
                });
            }
        };
        thread.start();
    }

    private void hideFilterLayout() {
        isShowFilter = false;
        rvFilter.setVisibility(View.INVISIBLE);
    }

    /**
     * The three show methods differ only in icon, label and which seek bar is visible; slider
     * values are kept while switching.
     */
    private void showBrightness() {
        isShowAdjust = true;
        adjustOptions.setVisibility(View.VISIBLE);
        imgAdjust.setImageResource(R.drawable.ic_brightness_blue_20dp);
        tvAdjust.setText(getString(R.string.brightness));
        sbBrightness.setVisibility(View.VISIBLE);
        sbContrast.setVisibility(View.GONE);
        sbSaturation.setVisibility(View.GONE);
    }

    private void showContrast() {
        isShowAdjust = true;
        adjustOptions.setVisibility(View.VISIBLE);
        imgAdjust.setImageResource(R.drawable.ic_contrast_blue_20dp);
        tvAdjust.setText(getString(R.string.contrast));
        sbContrast.setVisibility(View.VISIBLE);
        sbBrightness.setVisibility(View.GONE);
        sbSaturation.setVisibility(View.GONE);
    }

    private void showSaturation() {
        isShowAdjust = true;
        adjustOptions.setVisibility(View.VISIBLE);
        imgAdjust.setImageResource(R.drawable.ic_saturation_blue_20dp);
        tvAdjust.setText(getString(R.string.saturation));
        sbSaturation.setVisibility(View.VISIBLE);
        sbBrightness.setVisibility(View.GONE);
        sbContrast.setVisibility(View.GONE);
    }

    /**
     * Hides only the panel; adjustment values and seek bar positions are kept.
     */
    private void hideAdjustLayout() {
        isShowAdjust = false;
        adjustOptions.setVisibility(View.GONE);
    }

    /**
     * Every filter starts from croppedBitmap, so picking another filter replaces the previous one
     * instead of stacking on it; choosing one filter and then a second leaves only the second
     * applied.
     */
    final void applyFilter(@NonNull EFilter filter) {
        isChange = true;
        filteredBitmap = croppedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        filteredBitmap = filter.getFilter().processFilter(filteredBitmap);
        // adjustBitmap is reset to the plain filtered image, dropping earlier adjustments, so a
        // crop opened now starts from the filter result.
        adjustBitmap = filteredBitmap.copy(Bitmap.Config.ARGB_8888, true);
        imgPreview.setImageBitmap(filteredBitmap);
        imgToSave.setImageBitmap(filteredBitmap);
    }

    /**
     * Writes what imgToSave shows as a JPEG in an "eGallery" folder at the external storage root,
     * registers it with the gallery and the app's photo table, announces it, and closes the screen
     * through the saved dialog; a failing step shows a toast and the screen stays open.
     */
    private void saveImage() {
        try {
            File dir = new File(Environment.getExternalStorageDirectory()
                    .getPath() + "/eGallery");
            if (!dir.exists()) {
                // mkdir creates only the last folder, so the storage root itself must already
                // exist.
                boolean isDirectoryCreated = dir.mkdir();
                if (isDirectoryCreated) {
                    Log.e("TAG", "Folder created");
                }
            }
            String fileName = dir + "/image_" + System.currentTimeMillis() + ".jpg";
            File file = new File(fileName);
            // The pixels come from the view's drawing cache, so the saved image has the size of
            // the view as drawn rather than the bitmap's own dimensions.
            Bitmap bitmap = loadBitmapFromView(imgToSave);
            String fullPath = saveImageToGallery(file, bitmap);
            // The file is written before this call and before file.length() below, so the gallery
            // entry and the size stored in the EPhoto record describe the finished file.
            String id = EUtils.addFileToGallery(file.getAbsolutePath(), "image/jpeg");
            EPhotoDAO dao = new EPhotoDAO(this);
            // The date is stored in seconds, the millisecond clock divided by 1000.
            dao.insert(new EPhoto(id, fullPath, System.currentTimeMillis() / 1000, "",
                    MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/jpeg", file.length(), file.getName(),
                    "", 0L));
            showSavedDialog();

            // notify listeners that the photo has been edited
            Intent intent = new Intent("photo.edited");
            intent.putExtra("id", id);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e("TAG", "saveImage: " + e.getMessage());
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * save Image to Gallery; a file that cannot be written throws IllegalStateException
     */
    private String saveImageToGallery(@NonNull File file, @NonNull Bitmap bitmap) {
        // try-with-resources closes the stream on success and on failure.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // compress returns false when the bitmap could not be encoded; turning that into an
            // IOException sends it down the same path as a write error.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) throw new IOException("not written");
            fos.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file.getAbsolutePath();
    }

    /**
     * Save View to bitmap
     */
    private Bitmap loadBitmapFromView(View v) {
        v.setDrawingCacheEnabled(true);
        Bitmap return_bitmap = null;
        try {
            // A view with no size can yield a null cache, and the resulting failure is rethrown as
            // IllegalStateException; the cache is switched off again on both the error path and
            // the normal path.
            return_bitmap = Bitmap.createBitmap(v.getDrawingCache());
        } catch (Exception e) {
            v.setDrawingCacheEnabled(false);
            throw new IllegalStateException(e);
        }
        v.setDrawingCacheEnabled(false);
        return return_bitmap;
    }

    /**
     * reset seek bars to default values
     */
    final void resetSeekBar() {
        sbBrightness.setProgress(100);
        sbContrast.setProgress(0);
        sbSaturation.setProgress(10);
    }

    private void showConfirmResetDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.dialog_confirm_edit_photo_frag);
        Button btnTop = dialog.findViewById(R.id.btnTop);
        Button btnBottom = dialog.findViewById(R.id.btnBottom);
        if (btnTop != null) {
            btnTop.setText(R.string.reset_changes);
            // Copies originalBitmap into all three stages again, clears isChange and shows the
            // original in every view.
            btnTop.setOnClickListener(v -> {
                isChange = false;
                croppedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                filteredBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                adjustBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                imgCropper.setImageBitmap(originalBitmap);
                imgPreview.setImageBitmap(originalBitmap);
                imgToSave.setImageBitmap(originalBitmap);
                dialog.dismiss();
            });
        }
        if (btnBottom != null) {
            btnBottom.setOnClickListener(v -> dialog.dismiss());
        }
        dialog.show();
    }

    /**
     * Shown by back only when isChange is set; the top button leaves without saving, and the
     * bottom one just closes the dialog.
     */
    private void showConfirmCancelDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.dialog_confirm_edit_photo_frag);
        Button btnTop = dialog.findViewById(R.id.btnTop);
        Button btnBottom = dialog.findViewById(R.id.btnBottom);
        if (btnTop != null) {
            btnTop.setText(R.string.discard_changes_n_exit);
            btnTop.setOnClickListener(v -> {
                dialog.dismiss();
                finish();
            });
        }
        if (btnBottom != null) {
            btnBottom.setOnClickListener(v -> dialog.dismiss());
        }
        dialog.show();
    }

    /**
     * Shown after a successful save; the user cannot cancel it, and the screen finishes 1.5
     * seconds later.
     */
    private void showSavedDialog() {
        final Dialog dialog = new Dialog(this, R.style.Scale_Dialog_Theme);
        dialog.setContentView(R.layout.dialog_saved);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
        // finish after 1.5s
        new Handler().postDelayed(this::finish, 1500);
        // A second timer dismisses the dialog after the same delay; the dismiss listener removes
        // that pending callback once the dialog closes by any path.
        final Handler handler = new Handler();
        Runnable runnable = () -> {
            if (dialog.isShowing()) dialog.dismiss();
        };
        dialog.setOnDismissListener(d -> handler.removeCallbacks(runnable));
        handler.postDelayed(runnable, 1500);
    }

    /**
     * Live preview while dragging: the moved slider's new value with the other two, as a release
     * applies them. imgToSave is left alone until the drag ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // brightness
        if (seekBar.getId() == R.id.sbBrightness) {
            // Progress 100 gives 0, 150 gives 50 and 0 gives -100.
            brightnessFinal = progress - 100;
            // Each change runs all three subfilters over a full copy of filteredBitmap on the main
            // thread.
            imgPreview.setImageBitmap(adjustedCopy());
        }

        // contrast
        if (seekBar.getId() == R.id.sbContrast) {
            // Progress 0 gives 1.0, 5 gives 1.5 and 20 gives 3.0.
            contrastFinal = .1f * (progress + 10);
            imgPreview.setImageBitmap(adjustedCopy());
        }

        // saturation
        if (seekBar.getId() == R.id.sbSaturation) {
            // Progress 10 gives 1.0, 0 gives 0.0 and 30 gives 3.0.
            saturationFinal = .1f * progress;
            imgPreview.setImageBitmap(adjustedCopy());
        }
    }

    /**
     * The three slider values applied, in the order onStopTrackingTouch applies them, to a copy of
     * filteredBitmap.
     */
    private Bitmap adjustedCopy() {
        // Works from filteredBitmap, not adjustBitmap, so the preview never applies a previous
        // adjustment a second time.
        Filter filter = new Filter();
        filter.addSubFilter(new BrightnessSubFilter(brightnessFinal));
        filter.addSubFilter(new ContrastSubFilter(contrastFinal));
        filter.addSubFilter(new SaturationSubfilter(saturationFinal));
        return filter.processFilter(filteredBitmap.copy(Bitmap.Config.ARGB_8888, true));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * On release all three sliders are applied together to a fresh copy of filteredBitmap, so
     * repeated drags replace earlier adjustments instead of stacking on them. The result becomes
     * adjustBitmap, which crop starts from.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isChange = true;
        Bitmap bmp = filteredBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Filter finalFilter = new Filter();
        finalFilter.addSubFilter(new BrightnessSubFilter(brightnessFinal));
        finalFilter.addSubFilter(new ContrastSubFilter(contrastFinal));
        finalFilter.addSubFilter(new SaturationSubfilter(saturationFinal));
        adjustBitmap = finalFilter.processFilter(bmp);
        imgPreview.setImageBitmap(adjustBitmap);
        // imgToSave changes only here among the slider callbacks, so a save reflects an adjustment
        // only once its drag has ended.
        imgToSave.setImageBitmap(adjustBitmap);
    }

    /**
     * The cropped bitmap becomes the new base for all three stages. Because the cropper was fed
     * adjustBitmap, any filter and adjustments made so far are baked into it, so the seek bars go
     * back to their neutral values.
     */
    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // Handle the result of the cropping of the image
        if (result.getError() == null && result.getBitmap() != null) {
            isChange = true;
            // During a crop, tab 0 is the selected tab and selectPosition is 0, so select() fires
            // onTabReselected, which clears selectPosition, deselects the tab view and runs
            // hideCrop; the lines after repeat those visibility steps.
            tabEditSelection.getTabAt(0).select();
            isCropping = false;
            cropOptions.setVisibility(View.GONE);
            imgPreview.setVisibility(View.VISIBLE);
            imgCropper.setVisibility(View.INVISIBLE);
            // All three stages share the one cropped bitmap object; the filter and adjustment
            // steps copy before processing, so it is not changed in place.
            filteredBitmap = result.getBitmap();
            croppedBitmap = result.getBitmap();
            adjustBitmap = result.getBitmap();
            imgPreview.setImageBitmap(adjustBitmap);
            imgToSave.setImageBitmap(adjustBitmap);
            resetSeekBar();
        }
    }

    /**
     * Back closes the open tool panel first, selecting its tab so onTabReselected can also clear
     * selectPosition; only with no panel open does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (isCropping) {
            tabEditSelection.getTabAt(0).select();
            hideCrop();
        } else if (isShowFilter) {
            tabEditSelection.getTabAt(1).select();
            hideFilterLayout();
        } else if (isShowAdjust) {
            // The visible seek bar tells which of the three adjust tabs owns the panel.
            if (sbBrightness.getVisibility() == View.VISIBLE)
                tabEditSelection.getTabAt(2).select();
            if (sbContrast.getVisibility() == View.VISIBLE)
                tabEditSelection.getTabAt(3).select();
            if (sbSaturation.getVisibility() == View.VISIBLE)
                tabEditSelection.getTabAt(4).select();
            hideAdjustLayout();
        } else {
            // With edits pending, leaving goes through the confirm dialog, whose top button calls
            // finish.
            if (isChange) {
                showConfirmCancelDialog();
                return;
            }
            super.onBackPressed();
        }
    }
}
