/*
 * Shows the privacy policy page in a WebView, with a progress bar until the page finishes loading
 * and a back button that calls the activity's onBackPressed. The camera button hidden by the
 * settings screen is shown again when this fragment is destroyed.
 */
package vn.renvinex.galleryapp.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import vn.renvinex.galleryapp.R;

public class PrivacyFragment extends BaseFragment {

    // region constants
    private final String PRIVACY_LINK = "https://privacy.example/policy";
    // endregion

    // region views
    private WebView webViewPrivacy;
    private ProgressBar prbLoading;
    private ImageView imgLeft;
    // endregion

    // region constructors
    public static PrivacyFragment _instance() {
        Bundle args = new Bundle();
        PrivacyFragment fragment = new PrivacyFragment();
        fragment.setArguments(args);
        return fragment;
    }
    // endregion

    // region implement methods
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The progress bar is shown before the load starts and is hidden only by onPageFinished
        // below.
        prbLoading.setVisibility(View.VISIBLE);

        // left
        imgLeft.setOnClickListener((e) -> activity.onBackPressed());

        // The client is set before loadUrl so that onPageFinished fires for this load. With a
        // WebViewClient set, links also open inside this WebView rather than in another app.
        webViewPrivacy.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                prbLoading.setVisibility(View.GONE);
            }
        });
        webViewPrivacy.loadUrl(PRIVACY_LINK);
    }
    // endregion

    // region super implement methods
    @Override
    public int getLayout() {
        return R.layout.fragment_privacy;
    }

    @Override
    public void initViews(View view) {
        webViewPrivacy = view.findViewById(R.id.webViewPrivacy);
        prbLoading = view.findViewById(R.id.prbLoading);
        imgLeft = view.findViewById(R.id.imgLeft);
    }
    // endregion

    // region override methods
    @Override
    public void onDestroy() {
        super.onDestroy();
        // This restores the camera button that SettingsFragment.privacy hid before opening this
        // screen.
        activity.showFabCamera();
    }
    // endregion
}
