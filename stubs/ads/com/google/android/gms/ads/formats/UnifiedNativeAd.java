// Plain stand-in for the (not served) Google Mobile Ads SDK class UnifiedNativeAd.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;

/**
 * Lacks the SDK's other asset getters, such as advertiser, price and star rating.
 */
public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract MediaContent getMediaContent();

    public abstract void destroy();

    /** Stub hook: the loader's AdListener, read by UnifiedNativeAdView (same package). */
    protected AdListener adListener() {
        return null;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
