// Plain stand-in for the (not served) Firebase Analytics SDK class FirebaseAnalytics.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.util.TreeMap;

/** Records each call as one logcat line under tag "FirebaseAnalytics". */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * Accepts and logs any event name, unlike Firebase, which rejects invalid or reserved names.
     */
    @SuppressWarnings("deprecation")
    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> sorted = new TreeMap<>();
        if (params != null) for (String key : params.keySet()) sorted.put(key, params.get(key));
        Log.i(TAG, "event " + name + " " + sorted);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "property " + name + "=" + value);
    }
}
