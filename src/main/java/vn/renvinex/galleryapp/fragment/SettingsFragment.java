/*
 * Builds the settings screen with four rows: passcode, privacy policy, rate and share. A native ad
 * is shown after a delay. The views are bound in initViews, and the row clicks are wired in
 * onViewCreated. The passcode and privacy rows hide the activity's camera button and open a child
 * fragment, whose onDestroy shows the button again. The rate and share rows open other apps
 * through intents.
 */
package vn.renvinex.galleryapp.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import vn.renvinex.galleryapp.R;
import vn.renvinex.galleryapp.ads.EAds;

public class SettingsFragment extends BaseFragment {
    // region constants
    private final String MARKET_DETAILS_ID = "market://details?id=";
    /**
     * This web store URL is the fallback for rating and is also the text that is shared.
     */
    private final String PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=";
    // endregion

    // region views
    private LinearLayout rowPasscode;
    private LinearLayout rowPrivacy;
    private LinearLayout rowRateUs;
    private LinearLayout rowShare;
    private View adsNative;
    // endregion

    private final Handler handler = new Handler();

    // region constructors
    public static SettingsFragment _instance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }
    // endregion

    // region implement methods
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rowPasscode.setOnClickListener((e) -> protect());
        rowPrivacy.setOnClickListener((e) -> privacy());
        rowRateUs.setOnClickListener((e) -> rateUs());
        rowShare.setOnClickListener((e) -> share());

        // The Handler binds to the main looper, and the ad is shown 8000 ms (8 s) after the view
        // is created, unless the view is destroyed first.
        handler.postDelayed(() -> EAds.showNative(adsNative), 8000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every pending callback and message on this handler, including the
        // delayed ad.
        handler.removeCallbacksAndMessages(null);
    }
    // endregion

    // region super implement methods
    @Override
    public int getLayout() {
        return R.layout.fragment_settings;
    }

    @Override
    public void initViews(View view) {
        rowPasscode = view.findViewById(R.id.rowPasscode);
        rowPrivacy = view.findViewById(R.id.rowPrivacy);
        rowRateUs = view.findViewById(R.id.rowRateUs);
        rowShare = view.findViewById(R.id.rowShare);
        adsNative = view.findViewById(R.id.ads_native);
    }
    // endregion

    // region methods
    // pass code
    private void protect() {
        // hide floating action button
        activity.hideFabCamera();

        PasscodeFragment passcodeFragment = PasscodeFragment._instance();
        // The button is hidden first so it stays hidden while the passcode screen is open; the
        // class name is used for both name arguments.
        activity.addFragmentSlideUp(passcodeFragment, PasscodeFragment.class.getName(), PasscodeFragment.class.getName());
    }


    private void privacy() {
        // hide floating action button
        activity.hideFabCamera();

        PrivacyFragment privacyFragment = PrivacyFragment._instance();
        activity.addPopUpFragment(privacyFragment, PrivacyFragment.class.getName(), PrivacyFragment.class.getName(), true);
    }

    private void rateUs() {
        try {
            // The market: URI opens a store app. If no app handles it, startActivity throws
            // ActivityNotFoundException, and the https link is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_DETAILS_ID + "com.example.gallery")));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_LINK + "com.example.gallery")));
        }
    }

    private void share() {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, PLAY_STORE_LINK + "com.example.gallery");
        // The text/plain type lets apps that accept plain text receive the store link sent through
        // ACTION_SEND.
        sharingIntent.setType("text/plain");
        activity.startActivity(sharingIntent);
    }
    // endregion
}
