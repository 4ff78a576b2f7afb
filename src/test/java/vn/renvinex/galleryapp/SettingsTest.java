/*
 * Robolectric tests of the Settings tab rows. openSettings starts the app and taps the third tab.
 * tap presses a row, idles, and takes the next activity the app started, or null when the row
 * stays inside the app. The tests check the delayed native ad, the in-app privacy page with its
 * spinner and camera button, the rate and share intents, and the rate row's fallback to the
 * store's web page.
 */
package vn.renvinex.galleryapp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import vn.renvinex.galleryapp.activity.MainActivity;
import vn.renvinex.galleryapp.ads.EConfig;
import vn.renvinex.galleryapp.fragment.PrivacyFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the rows of the Settings tab. */
public class SettingsTest extends GalleryTest {
    /**
     * The store's web address for the app; share sends it as text, and rate opens it when no store
     * app can take the store link.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.example.gallery";
    private MainActivity main;

    private void openSettings() {
        main = (MainActivity) startApp();
        ((TabLayout) main.findViewById(R.id.tabMain)).getTabAt(2).view.performClick();
        idle(500);
    }

    /**
     * Reading the next started activity consumes it, so each tap sees only what its own row
     * launched.
     */
    private Intent tap(int row) {
        main.findViewById(row).performClick();
        idle(500);
        return shadowOf(App.getApp()).getNextStartedActivity();
    }

    @Test
    public void rowsOpenPrivacyRateAndShareAndTheAdComesAfter8s() {
        openSettings();
        View ad = main.findViewById(R.id.ads_native);
        // The native ad stays hidden until 8 s of idling have passed.
        assertEquals(View.GONE, ad.getVisibility());
        idle(8000);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(((TextView) ad.findViewById(R.id.ad_headline)).getText().toString()
                .contains(EConfig.ADS_NATIVE_ID));

        // The privacy row opens a fragment inside the app, so it starts no activity.
        assertNull(tap(R.id.rowPrivacy));
        Fragment privacy = main.getSupportFragmentManager().findFragmentByTag(PrivacyFragment.class.getName());
        WebView web = privacy.requireView().findViewById(R.id.webViewPrivacy);
        View spinner = privacy.requireView().findViewById(R.id.prbLoading);
        assertEquals("https://privacy.example/policy", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fabCamera).getVisibility());
        // The shadow web view never finishes loading on its own, so the test calls onPageFinished
        // to make the spinner hide.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, spinner.getVisibility());
        privacy.requireView().findViewById(R.id.imgLeft).performClick();
        idle(500);
        // imgLeft pops the privacy fragment, and the camera button comes back with it.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(PrivacyFragment.class.getName()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fabCamera).getVisibility());

        Intent rate = tap(R.id.rowRateUs);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.gallery"), rate.getData());

        Intent share = tap(R.id.rowShare);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(STORE_PAGE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateUsFallsBackToTheWebPageWithoutAStoreApp() {
        openSettings();
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(page, browser);
        // Starting an intent nothing resolves now fails. Only the web page intent has a handler
        // (the browser registered above), so the store-app link cannot open.
        shadowOf(App.getApp()).checkActivities(true);

        Intent opened = tap(R.id.rowRateUs);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(STORE_PAGE), opened.getData());
        // Only the web page was started, as no second activity follows it.
        assertNull(shadowOf(App.getApp()).getNextStartedActivity());
    }
}
