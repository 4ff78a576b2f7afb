package vn.renvinex.galleryapp.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.flurry.android.FlurryAgent;

import vn.renvinex.galleryapp.activity.MainActivity;

/**
 * base fragment in this app
 */
public abstract class BaseFragment extends Fragment {

    // region properties
    protected MainActivity activity;
    // endregion

    // region implement methods

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs one analytics event on each creation, named by the concrete subclass's full class
        // name.
        FlurryAgent.logEvent(getClass().getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound before activity is set, so initViews must not use activity.
        View view = inflater.inflate(getLayout(), container, false);

        // init views
        initViews(view);
        // activity is null until the view is created. The cast only succeeds when the host is
        // MainActivity.
        activity = (MainActivity) getActivity();
        return view;
    }
    // endregion

    // region methods
    // init views
    public abstract void initViews(View view);

    // layout resource inflated for this fragment
    public abstract int getLayout();

    // check current thread is mainthread or not
    private boolean isOnMainThread() {
        // Only the main thread matches. A thread without a looper gets null, which never equals
        // the main looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // make sure we are in the background thread if it is not, switch to one
    public void ensureBackgroundThread(final OnBackroundThreadCallback callback) {
        // From the main thread, each call starts a new thread. From any other thread, the callback
        // runs synchronously on that thread.
        if (isOnMainThread()) {
            new Thread(callback::callback).start();
        } else {
            callback.callback();
        }
    }

    // make sure we are on the ui thread, if it is not switch to one
    public void runOnUiThread(final OnUiThreadCallback callback) {
        // On the main thread the callback runs at once rather than being posted, so it finishes
        // before this returns.
        if (isOnMainThread()) {
            callback.callback();
        } else {
            // Needs activity, which is only set in onCreateView.
            activity.runOnUiThread(callback::callback);
        }
    }
    // endregion

    // region interfaces
    public interface OnBackroundThreadCallback {
        void callback();
    }

    public interface OnUiThreadCallback {
        void callback();
    }
    // endregion
}
