/*
 * Drives the whole app under Robolectric. A test can write remote settings to a temporary
 * properties file whose path goes in the flurry.config system property before the app starts. The
 * tests then check the banner, the exit sheet's banner, the native ads, interstitial timing or the
 * logged analytics events. The @After hook clears the property, so later tests start with no
 * remote settings.
 */
package vn.renvinex.galleryapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import vn.renvinex.galleryapp.ads.EAds;
import vn.renvinex.galleryapp.ads.FluConfigPref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 14: ads (banner, exit banner, native in Settings and the album list) switched and identified by the remote settings, the interstitial cool-down, analytics. */
public class AdsTest extends GalleryTest {

    /** The remote settings the next start fetches, as a flurry.config properties file. */
    private static void remote(String settings) throws IOException {
        // Uses a fresh temporary file per call, deleted when the JVM exits; the settings are
        // key=value lines.
        File file = File.createTempFile("flurry", ".properties");
        file.deleteOnExit();
        try (FileWriter out = new FileWriter(file)) {
            out.write(settings);
        }
        // Must run before startApp so that the start reads these settings.
        System.setProperty("flurry.config", file.getPath());
    }

    @After
    public void noRemote() {
        System.clearProperty("flurry.config");
    }

    private static void tab(Activity main, int index) {
        ((TabLayout) main.findViewById(R.id.tabMain)).getTabAt(index).view.performClick();
    }

    /**
     * Back on the main screen opens the exit sheet; the wait lets the dialog show before the test
     * fetches it.
     */
    private static Dialog exitSheet(Activity main) {
        main.onBackPressed();
        idle(500);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void remoteUnitIdsNameTheBannerExitBannerAndSettingsNativeAd() throws IOException {
        remote("banner_id=unit-banner\nbanner_leave_app=unit-exit\nnative_id=unit-native\n");
        photo("Camera", "a.jpg", Color.RED, 1);
        Activity main = startApp();

        assertEquals("unit-banner", FluConfigPref.getBannerID());
        ViewGroup banner = main.findViewById(R.id.banner);
        // The banner's first child is a label carrying the unit id, showing that the remote id
        // reached the ad.
        assertEquals("Ad: unit-banner", ((TextView) banner.getChildAt(0)).getText().toString());
        ViewGroup exitBanner = exitSheet(main).findViewById(R.id.bannerContainer);
        assertEquals("Ad: unit-exit", ((TextView) exitBanner.getChildAt(0)).getText().toString());
        // Taps the sheet's bottom button before moving on to the tabs.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnBottom).performClick();

        tab(main, 2);
        // The long wait gives the native ads time to load.
        idle(9000);
        View nativeAd = main.findViewById(R.id.ads_native);
        assertTrue(nativeAd.isShown());
        assertEquals("Test ad unit-native", ((TextView) nativeAd.findViewById(R.id.ad_headline)).getText().toString());
        View albumAd = main.findViewById(R.id.albumFragment).findViewById(R.id.ad_headline);
        assertEquals("Test ad unit-native", ((TextView) albumAd).getText().toString());
    }

    @Test
    public void remoteShowFlagsZeroHideBannerExitBannerAndNativeAd() throws IOException {
        // Each show_ flag set to 0 should remove its ad.
        remote("show_banner=0\nshow_banner_leave_app=0\nshow_native=0\n");
        photo("Camera", "a.jpg", Color.RED, 1);
        Activity main = startApp();

        assertEquals(0, ((ViewGroup) main.findViewById(R.id.banner)).getChildCount());
        ViewGroup exitBanner = exitSheet(main).findViewById(R.id.bannerContainer);
        assertEquals(0, exitBanner.getChildCount());
        // The exit banner container is hidden as well as empty.
        assertFalse(exitBanner.isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnBottom).performClick();

        tab(main, 2);
        idle(9000);
        assertFalse(main.findViewById(R.id.ads_native).isShown());
        assertNull(main.findViewById(R.id.albumFragment).findViewById(R.id.ad_view));
    }

    @Test
    public void interstitialWaitsOutTheRemoteCoolDownBetweenActions() throws IOException {
        // The cool-down is 5 s, read from inter_delay.
        remote("inter_delay=5\n");
        Activity main = startApp(); // the splash has just shown the interstitial
        assertTrue(EAds.isInterstitialLoaded());

        // If the interstitial is still loaded, this action did not show it; false means it was
        // shown.
        tab(main, 1);
        assertTrue("shown during the cool-down", EAds.isInterstitialLoaded());
        idle(5000);
        tab(main, 2);
        assertFalse("not shown after the cool-down", EAds.isInterstitialLoaded());
        idle(500);
        tab(main, 0);
        // Half a second after a show, the restarted cool-down keeps tab 0 from showing the loaded
        // interstitial.
        assertTrue("shown again at once", EAds.isInterstitialLoaded());
    }

    @Test
    public void eachScreenLogsOneAnalyticsEvent() {
        Activity main = startApp();
        tab(main, 2);
        idle(500);
        main.findViewById(R.id.rowPasscode).performClick();
        idle(1000);

        List<String> events = new ArrayList<>();
        // Keeps only the logEvent messages under the FlurryAgent tag and strips the 10-character
        // "logEvent: " prefix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            if (item.msg.startsWith("logEvent: ")) events.add(item.msg.substring(10));
        }
        String pkg = "vn.renvinex.galleryapp.";
        // Expects exactly one event per screen, in visiting order, each named by the fragment's
        // full class name.
        assertEquals(List.of(pkg + "ephoto.EPhotoFragment", pkg + "ealbum.EAlbumFragment",
                pkg + "fragment.SettingsFragment", pkg + "fragment.PasscodeFragment"), events);
    }
}
