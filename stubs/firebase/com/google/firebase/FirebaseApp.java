// Plain stand-in for the (not served) Firebase SDK class FirebaseApp.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static FirebaseApp instance;
    private Context applicationContext;

    private FirebaseApp() {}

    /**
     * Never null, unlike Firebase, which returns null when no options resources exist.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) instance = new FirebaseApp();
        Context app = context.getApplicationContext();
        instance.applicationContext = app != null ? app : context;
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) throw new IllegalStateException("FirebaseApp is not initialized");
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
