// Stand-in for Flurry's remote config (a service not reachable here): the remote settings are the
// java.util.Properties file named by the system property "flurry.config". fetchConfig reads it
// (onFetchSuccess, or onFetchError(false) when the property is unset or the file unreadable),
// activateConfig makes the fetched values the ones getInt/getString answer. Callbacks come on
// the main looper.
package com.flurry.android;

import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class FlurryConfig {
    private static FlurryConfig instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<FlurryConfigListener> listeners = new ArrayList<>();
    private Properties fetched;
    private Properties active = new Properties();

    private FlurryConfig() {
    }

    public static synchronized FlurryConfig getInstance() {
        if (instance == null) instance = new FlurryConfig();
        return instance;
    }

    public void registerListener(FlurryConfigListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(FlurryConfigListener listener) {
        listeners.remove(listener);
    }

    public void fetchConfig() {
        String file = System.getProperty("flurry.config");
        Properties props = null;
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                props = new Properties();
                props.load(in);
            } catch (IOException e) {
                props = null;
            }
        }
        fetched = props;
        final boolean ok = props != null;
        handler.post(() -> {
            for (FlurryConfigListener l : new ArrayList<>(listeners)) {
                if (ok) l.onFetchSuccess();
                else l.onFetchError(false);
            }
        });
    }

    public void activateConfig() {
        if (fetched != null) active = fetched;
        handler.post(() -> {
            for (FlurryConfigListener l : new ArrayList<>(listeners)) l.onActivateComplete(false);
        });
    }

    public String getString(String key, String defaultValue) {
        return active.getProperty(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(active.getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
