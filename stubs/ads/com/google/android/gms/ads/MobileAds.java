// Plain stand-in for the (not served) Google Mobile Ads SDK class MobileAds.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    static Context context;

    private MobileAds() {}

    /**
     * Only stores the context, unlike the SDK.
     */
    public static void initialize(Context context) {
        MobileAds.context = context;
    }
}
