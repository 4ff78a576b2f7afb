/*
 * Shows Google Mobile Ads banners, an interstitial and native ads, each gated by the global
 * EConfig.SHOW_AD switch and by per-format settings read from FluConfigPref. Interstitial state is
 * shared statically: initInterstitialAds must run first to create and load mInterstitialAd, and
 * the show methods then display it and reload it after it closes. The static flagQC, handler and
 * runnable form a cooldown: closing an interstitial sets flagQC to 0 and posts runnable to set it
 * back to 1 after the configured delay, and showAdsFullBeforeDoAction shows an ad only while the
 * flag is 1. The show methods call the listener's callBack(0, 0) either immediately or when the
 * shown ad closes, so the caller's action continues.
 */
package vn.renvinex.galleryapp.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import vn.renvinex.galleryapp.R;

public class EAds {
    /**
     * 1 means showAdsFullBeforeDoAction may show an interstitial; 0 marks the cooldown after one
     * was closed.
     */
    private static int flagQC = 1;
    /**
     * A single interstitial shared by all screens; it stays null until initInterstitialAds runs
     * with both of its checks passing.
     */
    private static InterstitialAd mInterstitialAd;


    /**
     * Builds an adaptive banner sized to the screen width and places it as the only child of the
     * activity's R.id.banner RelativeLayout. The activity's layout must contain that view.
     */
    public static void initBannerAds(final Activity activity) {
        if (!EConfig.SHOW_AD) return;
        if (FluConfigPref.getShowBanner()!=1)return;

        // The unit id and size are set only when the new view does not already have a unit id.
        final AdView mAdViewBanner = new AdView(activity);
        String adsUnit = mAdViewBanner.getAdUnitId();
        if (adsUnit == null ||  adsUnit.equals("")) {
            mAdViewBanner.setAdSize(getAdSize(activity));
            mAdViewBanner.setAdUnitId(FluConfigPref.getBannerID());
        }
        final RelativeLayout mAdViewWrapper = activity.findViewById(R.id.banner);
        // Clearing first keeps a single banner in the wrapper when this is called again for the
        // same activity.
        mAdViewWrapper.removeAllViews();
        try {
            mAdViewWrapper.addView(mAdViewBanner);
        } catch (Exception e) {
            Log.e("TAG", "Exception: " + e.getMessage());
        }

        final AdRequest adRequest = getAdRequest();
            mAdViewBanner.loadAd(adRequest);
            // The wrapper is made visible only once an ad loads. After the ad is closed, the
            // wrapper is hidden and the same request is loaded again.
            mAdViewBanner.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    mAdViewWrapper.removeAllViews();
                    try {
                        mAdViewWrapper.addView(mAdViewBanner);
                    } catch (Exception e) {
                        Log.e("TAG", "Exception: " + e.getMessage());
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdViewWrapper.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    mAdViewWrapper.setVisibility(View.GONE);
                    mAdViewBanner.loadAd(adRequest);
                }
            });


    }

    /**
     * Converts the width from pixels to density-independent pixels and requests an anchored
     * adaptive banner of that width for the current orientation. For example, 1080 px at density
     * 2.625 gives 411.4, which the cast truncates to 411 dp.
     */
    private static AdSize getAdSize(Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Builds a medium-rectangle banner from the leave-app settings and starts loading it, but does
     * not attach it to any layout; the caller must add the returned view. Returns null when ads
     * are off or the leave-app flag is not 1, so callers must check for null.
     */
    public static AdView initExitBannerAds(final Activity activity) {
        if (!EConfig.SHOW_AD) return null;
        if (FluConfigPref.getsShowBanner()!=1) return null;

        final AdView mAdViewBanner = new AdView(activity);
        String adsUnit = mAdViewBanner.getAdUnitId();
        if (adsUnit == null || adsUnit.equals("")) {
            mAdViewBanner.setAdSize(AdSize.MEDIUM_RECTANGLE);
            mAdViewBanner.setAdUnitId(FluConfigPref.getsBannerID());
        }
        final AdRequest adRequest = getAdRequest();
        mAdViewBanner.loadAd(adRequest);
        return mAdViewBanner;
    }




    /**
     * True only when the shared interstitial exists and has an ad ready to show.
     */
    public static boolean isInterstitialLoaded(){
        return mInterstitialAd!=null && mInterstitialAd.isLoaded();
    }

    /**
     * Creates the shared interstitial once, sets its unit id from FluConfigPref and starts a load.
     * If an ad is already loaded it returns early and leaves the existing listener in place. The
     * listener passed here receives callBack(0, 0) each time an ad finishes loading, until a show
     * method replaces the ad listener.
     */
    public static void initInterstitialAds(Context context, final ECallbackListener listenCallback) {
        if (!EConfig.SHOW_AD) return;
        if (FluConfigPref.getShowInter()!=1)return;
        if (mInterstitialAd == null) {
            // The static instance outlives the screen that asks first, so it holds the app.
            mInterstitialAd = new InterstitialAd(context.getApplicationContext());
        }
        if (mInterstitialAd.isLoaded()) {
            return;
        }
        String adsUnit = mInterstitialAd.getAdUnitId();
        if (adsUnit == null || adsUnit.equals("")) {
            String interID = FluConfigPref.getInterID();
            mInterstitialAd.setAdUnitId(interID);
        }
        // Reloading after each close keeps an ad ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (listenCallback!=null)
                    listenCallback.callBack(0,0);
            }
        });

        requestNewInterstitial();
    }

    /**
     * Skips the request when an ad is already loaded, so repeated calls from the show paths do not
     * replace an ad that is ready.
     */
    private static void requestNewInterstitial() {
        final AdRequest adRequest = getAdRequest();
        if (mInterstitialAd!=null && !mInterstitialAd.isLoaded())
            mInterstitialAd.loadAd(adRequest);

    }


    private static AdRequest getAdRequest(){
        return new AdRequest.Builder().build();
    }


    /**
     * Shows the interstitial whenever one is loaded and ignores the cooldown flag, but closing the
     * ad still starts the cooldown. If no ad is loaded, the callback runs at once and a load is
     * started for next time.
     */
    public static void showAdsFullNow(final ECallbackListener listenCallback){
        if (mInterstitialAd==null){
            listenCallback.callBack(0,0);
            return;
        }
        if (mInterstitialAd.isLoaded()) {

            mInterstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    flagQC = 0;
                    // getInterDelay is in seconds, so the default of 30 gives a 30000 ms wait
                    // before flagQC returns to 1.
                    handler.postDelayed(runnable, FluConfigPref.getInterDelay()*1000);
                    listenCallback.callBack(0,0);
                }
            });

            mInterstitialAd.show();
        } else {
            listenCallback.callBack(0,0);
            requestNewInterstitial();
        }
    }
    /**
     * Works like showAdsFullNow but shows an ad only while flagQC is 1; during the cooldown the
     * action proceeds without an ad. For example, with a delay of 30, a second call within 30
     * seconds of closing an ad goes straight to callBack.
     */
    public static void showAdsFullBeforeDoAction(final ECallbackListener listenCallback){
        if (mInterstitialAd==null){
            listenCallback.callBack(0,0);
            return;
        }
        if (flagQC==1){
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdClosed() {
                        requestNewInterstitial();
                        flagQC = 0;
                        handler.postDelayed(runnable, FluConfigPref.getInterDelay()*1000);
                        listenCallback.callBack(0,0);
                    }
                });
                mInterstitialAd.show();
            } else {
                listenCallback.callBack(0,0);
                requestNewInterstitial();
            }
        }
        else {
            listenCallback.callBack(0,0);
            requestNewInterstitial();
        }
    }

    /**
     * Posts runnable, which ends the cooldown by setting flagQC back to 1.
     */
    private static Handler handler = new Handler();
    private static Runnable runnable = () -> flagQC = 1;

    /**
     * Loads one unified native ad into the R.id.ad_view inside the given view and binds the
     * headline, body, call-to-action, media and icon subviews by id. The outer view is shown when
     * an ad loads and hidden when loading fails or the ad is clicked. The method is synchronized
     * on the class, so concurrent calls build their loaders one at a time, but the loading itself
     * is asynchronous.
     */
    public static synchronized void showNative(final View view){
        if (!EConfig.SHOW_AD) return;
        if (FluConfigPref.getShowNative()!=1)return;

        final UnifiedNativeAdView unifiedNativeAdView = view.findViewById(R.id.ad_view);

        String adsUnit = FluConfigPref.getNativeID();
        AdLoader adLoader = new AdLoader.Builder(view.getContext(), adsUnit)
                .forUnifiedNativeAd(ad -> {
                    unifiedNativeAdView.setMediaView(unifiedNativeAdView.findViewById(R.id.ad_media));
                    unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
                    unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.ad_body));
                    unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
                    unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_icon));
                    ((TextView)unifiedNativeAdView.getHeadlineView()).setText(ad.getHeadline());
                    ((TextView)unifiedNativeAdView.getBodyView()).setText(ad.getBody());
                    ((Button)unifiedNativeAdView.getCallToActionView()).setText(ad.getCallToAction());
                    NativeAd.Image icon = ad.getIcon();
                    // A native ad may have no icon, so the icon view is hidden when the icon is
                    // absent.
                    if (icon == null) {
                        unifiedNativeAdView.getIconView().setVisibility(View.GONE);
                    } else {
                        ((ImageView)unifiedNativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
                        unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
                    }


                    // Registering the ad after all asset views are set lets the SDK track clicks
                    // and impressions on those views.
                    unifiedNativeAdView.setNativeAd(ad);
                }).withAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        view.setVisibility(View.GONE);
                    }
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        view.setVisibility(View.GONE);
                    }
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        view.setVisibility(View.VISIBLE);
                    }
                }).build();

        adLoader.loadAd(getAdRequest());


    }


}
