// Stand-in for Flurry's analytics agent (a service not reachable here): build() starts nothing
// and each event is written to android.util.Log under the tag "FlurryAgent".
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "logEvent: " + eventId);
    }

    public static class Builder {
        public void build(Context context, String apiKey) {
            Log.i(TAG, "build: " + apiKey);
        }
    }
}
