/*
 * Shows a bottom sheet that confirms leaving the app and, when it was built with an ad view,
 * places that view in its banner area while open. The top button dismisses the sheet and finishes
 * the host activity, and the bottom button only dismisses it. On dismissal the banner area is
 * emptied so the same ad view can be attached again on the next show.
 */
package vn.renvinex.galleryapp.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import vn.renvinex.galleryapp.R;

/**
 * Bottom sheet asking whether to leave the app. The caller supplies the ad view, which is reused
 * on every show and is only borrowed while the sheet is open. A sheet the fragment manager
 * restores, as after a rotation, has no ad view.
 */
public class ConfirmExitDialog extends BottomSheetDialogFragment {
    private AdView mAdView;
    private RelativeLayout bannerContainer;
    public ConfirmExitDialog() {
    }

    /**
     * The only constructor that sets mAdView; the no-argument one leaves it null and the banner
     * stays hidden.
     */
    public ConfirmExitDialog(AdView mAdView) {
        this.mAdView = mAdView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Exit_BottomSheetDialog_Theme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_confirm_exit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.e("TAG", "onViewCreated: ConfirmExitDialog" );
        bannerContainer = view.findViewById(R.id.bannerContainer);
            if (mAdView != null) {
                // A view that still has a parent makes addView throw, so a failed attach is logged
                // and the sheet opens without the banner.
                try {
                    bannerContainer.setVisibility(View.VISIBLE);
                    bannerContainer.addView(mAdView);
                } catch (Exception e) {
                    Log.e("TAG", "Exception: " + e.getMessage());
                }
            }

        view.findViewById(R.id.btnTop).setOnClickListener(v -> {
            ConfirmExitDialog.this.dismiss();
            // getActivity() is read after dismiss(), so the sheet must still be attached to its
            // activity when this runs.
            ConfirmExitDialog.this.getActivity().finish();
        });
        view.findViewById(R.id.btnBottom).setOnClickListener(v -> {
            ConfirmExitDialog.this.dismiss();
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Detaches the borrowed ad view so the next onViewCreated can add it to a new container.
        bannerContainer.removeAllViews();
    }
}
