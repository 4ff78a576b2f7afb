/*
 * Shows the title, path, size and, for timed media, the duration of one EPhoto in a full-width
 * dialog with no title. getInstance stores the photo in the arguments under "medium".
 * onViewCreated first runs initViews to look up the text views, then reads the photo back and
 * fills them. onCreateView removes the title and background before inflating, and onStart then
 * stretches the window to full width.
 */
package vn.renvinex.galleryapp.eephoto;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Locale;

import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.model.EPhoto;
import vn.renvinex.galleryapp.util.EUtils;

public class DetailsDialog extends DialogFragment {

    private TextView tvName;
    private TextView tvPath;
    private TextView tvSize;
    private TextView tvDuration;

    /**
     * The photo goes into arguments rather than a constructor because the framework restores
     * arguments when it recreates the fragment.
     */
    public static DetailsDialog getInstance(EPhoto photo) {
        DetailsDialog dialog = new DetailsDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable("medium", photo);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            // requestFeature has to run before the dialog's content is set, which is why it
            // happens here in onCreateView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return inflater.inflate(R.layout.dialog_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        initViews(view);

        view.findViewById(R.id.btnOK).setOnClickListener(v -> this.dismiss());

        Bundle bundle = getArguments();
        if (bundle != null) {
            EPhoto photo = bundle.getParcelable("medium");
            if (photo != null) {
                tvName.setText(getString(R.string.detail_name, photo.getTitle()));
                tvPath.setText(getString(R.string.detail_path, photo.getData()));
                tvSize.setText(getString(R.string.detail_size,
                        humanReadableByteCountSI(photo.getSize())));

                // Only a positive duration shows this row; otherwise tvDuration keeps the
                // visibility its layout sets.
                if (photo.getDuration() > 0) {
                    tvDuration.setVisibility(View.VISIBLE);
                    tvDuration.setText(getString(R.string.detail_duration,
                            EUtils.humanReadableDuration(photo.getDuration())));
                }
            }
        }


    }

    private void initViews(View view) {

        tvName = view.findViewById(R.id.tvName);
        tvPath = view.findViewById(R.id.tvPath);
        tvSize = view.findViewById(R.id.tvSize);
        tvDuration = view.findViewById(R.id.tvDuration);
    }

    /**
     * Formats a byte count in SI (1000-based) units with one decimal. Magnitudes below 1000 come
     * back as plain bytes. Otherwise it divides by 1000 and steps to the next prefix letter each
     * time, stopping one step early so the final division by 1000.0 lands in range. For example,
     * 1,500,000 divides once to 1500 with prefix M and prints "1.5 MB"; 2048 skips the loop and
     * prints "2.0 kB".
     */
    private String humanReadableByteCountSI(long bytes) {
        if (-1000 < bytes && bytes < 1000) {
            return bytes + " B";
        }
        CharacterIterator ci = new StringCharacterIterator("kMGTPE");
        // The 999,950 bound avoids output like "1000.0 kB": 999,950 would round to that, so it
        // moves on and prints "1.0 MB" instead.
        while (bytes <= -999_950 || bytes >= 999_950) {
            bytes /= 1000;
            ci.next();
        }
        return String.format(Locale.US, "%.1f %cB", bytes / 1000.0, ci.current());
    }

}
