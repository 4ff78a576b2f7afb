/*
 * Fetches Flurry remote config, activates it, copies every ad setting into FluConfigPref, then
 * notifies the listener. The listener gets onFinished at most once per load: after activation
 * completes, or right away when the fetch finds no change or fails. The listener field is cleared
 * after that call. unregister removes the config listener and has an effect only after load has
 * run.
 */
package vn.renvinex.galleryapp.ads;

import android.util.Log;

import com.flurry.android.FlurryConfig;
import com.flurry.android.FlurryConfigListener;

public class FlurryLoader {

    private FlurryConfigListener mFlurryConfigListener;
    private FlurryConfig mFlurryConfig;
    private FlurryLoaderListener mListener;

    /**
     * The listener is registered before fetchConfig so that the callbacks are in place when the
     * fetch result arrives.
     */
    public void load(FlurryLoaderListener listener) {

        mFlurryConfig = FlurryConfig.getInstance();

        mListener = listener;

        mFlurryConfigListener = new FlurryConfigListener() {
            @Override
            public void onFetchSuccess() {
                Log.e("TAG", "onFetchSuccess: ");
                // Activation triggers onActivateComplete, where the values are read. On a
                // no-change fetch, the previously stored preferences stay as they are.
                mFlurryConfig.activateConfig();
            }

            @Override
            public void onFetchNoChange() {
                Log.e("TAG", "onFetchNoChange: ");
                if (mListener != null) {
                    mListener.onFinished();
                    mListener = null;
                }
            }

            @Override
            public void onFetchError(boolean b) {
                Log.e("TAG", "onFetchError: "+b);
                if (mListener != null) {
                    mListener.onFinished();
                    mListener = null;
                }
            }

            @Override
            public void onActivateComplete(boolean b) {
                // Each remote value falls back to the same default the matching getter uses, so a
                // missing remote key writes that default and overwrites any older stored value.
                FluConfigPref.setShowBanner(mFlurryConfig.getInt(FluConfigPref.SHOW_BANNER,1));
                FluConfigPref.setShowInter(mFlurryConfig.getInt(FluConfigPref.SHOW_INTER,1));
                FluConfigPref.setShowNative(mFlurryConfig.getInt(FluConfigPref.SHOW_NATIVE, 1));
                FluConfigPref.setInterDelay(mFlurryConfig.getInt(FluConfigPref.INTER_DELAY, EConfig.TIME_LOAD_ADs));
                FluConfigPref.setBannerID(mFlurryConfig.getString(FluConfigPref.BANNER_ID, EConfig.ADS_BANNER_ID));
                FluConfigPref.setInterID(mFlurryConfig.getString(FluConfigPref.INTER_ID, EConfig.ADS_INTER_ID));
                FluConfigPref.setNativeID(mFlurryConfig.getString(FluConfigPref.NATIVE_ID, EConfig.ADS_NATIVE_ID));

                FluConfigPref.setsShowBanner(mFlurryConfig.getInt(FluConfigPref.S_SHOW_BANNER, 1));
                FluConfigPref.setsBannerID(mFlurryConfig.getString(FluConfigPref.S_BANNER_ID, EConfig.ADS_BANNER_LEAVE_APP_ID));

                if (mListener != null) {
                    mListener.onFinished();
                    mListener = null;
                }
            }
        };


        mFlurryConfig.registerListener(mFlurryConfigListener);
        mFlurryConfig.fetchConfig();
    }


    public void unregister(){
        if(mFlurryConfig != null && mFlurryConfigListener != null)
            mFlurryConfig.unregisterListener(mFlurryConfigListener);
    }

}
