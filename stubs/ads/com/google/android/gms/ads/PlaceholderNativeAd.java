// Plain stand-in for the (not served) Google Mobile Ads SDK: placeholder native ad served by AdLoader.
package com.google.android.gms.ads;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Every asset is fixed or built from the unit id, unlike an SDK-served ad, and destroy only sets a
 * flag.
 */
final class PlaceholderNativeAd extends UnifiedNativeAd {
    private final String adUnitId;
    private final AdListener listener;
    boolean destroyed;

    PlaceholderNativeAd(String adUnitId, AdListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    @Override public String getHeadline() { return "Test Ad"; }

    @Override public String getBody() { return "Placeholder ad for unit " + adUnitId; }

    @Override public String getCallToAction() { return "Open"; }

    @Override public NativeAd.Image getIcon() {
        return new NativeAd.Image() {
            private final Drawable drawable = new ColorDrawable(0xFFFF9800); // orange
            @Override public Drawable getDrawable() { return drawable; }
            @Override public Uri getUri() { return Uri.EMPTY; }
            @Override public double getScale() { return 1.0; }
        };
    }

    @Override public MediaContent getMediaContent() {
        return new MediaContent() {
            private final Drawable image = new ColorDrawable(0xFF009688); // teal
            @Override public float getAspectRatio() { return 16f / 9f; }
            @Override public Drawable getMainImage() { return image; }
        };
    }

    @Override public void destroy() { destroyed = true; }

    @Override protected AdListener adListener() { return listener; }
}
