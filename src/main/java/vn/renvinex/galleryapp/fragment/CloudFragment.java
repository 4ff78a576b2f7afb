/*
 * Shows the layout fragment_cloud and logs a debug line once its view is created; it binds no
 * views and sets up no actions.
 */
package vn.renvinex.galleryapp.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import vn.renvinex.galleryapp.R;

public class CloudFragment extends BaseFragment {

    // region constructor
    public static CloudFragment _instance() {
        Bundle args = new Bundle();
        CloudFragment fragment = new CloudFragment();
        fragment.setArguments(args);
        return fragment;
    }
    // endregion

    // region implement methods
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("TAG", "onViewCreated: CloudFragment");
    }
    // endregion


    // region super implement methods
    @Override
    public int getLayout() {
        return R.layout.fragment_cloud;
    }

    /**
     * BaseFragment.onCreateView calls this right after inflating the layout; leaving it empty just
     * means no views are bound.
     */
    @Override
    public void initViews(View view) {

    }
    // endregion
}
