// Plain stand-in for the (not served) Google Mobile Ads SDK class UnifiedNativeAdView.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import com.google.android.gms.ads.AdListener;

public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView, bodyView, callToActionView, iconView;
    private MediaView mediaView;
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getHeadlineView() { return headlineView; }

    public void setHeadlineView(View v) { headlineView = v; wire(v); }

    public View getBodyView() { return bodyView; }

    public void setBodyView(View v) { bodyView = v; wire(v); }

    public View getCallToActionView() { return callToActionView; }

    public void setCallToActionView(View v) { callToActionView = v; wire(v); }

    public View getIconView() { return iconView; }

    public void setIconView(View v) { iconView = v; wire(v); }

    public MediaView getMediaView() { return mediaView; }

    public void setMediaView(MediaView v) { mediaView = v; wire(v); }


    /** Registers the ad: one impression, and clicks on this view or its asset views reach the ad's listener. */
    public void setNativeAd(UnifiedNativeAd ad) {
        // The impression fires at once for each new ad object, not when the view is seen on screen
        // as with the SDK, and clicks only call onAdClicked.
        boolean fresh = ad != null && ad != nativeAd;
        nativeAd = ad;
        if (ad == null) return;
        for (View v : new View[] {this, headlineView, bodyView, callToActionView, iconView, mediaView}) wire(v);
        AdListener l = ad.adListener();
        if (fresh && l != null) l.onAdImpression();
    }

    private void wire(View v) {
        if (v == null || nativeAd == null) return;
        v.setClickable(true);
        v.setOnClickListener(x -> {
            AdListener l = nativeAd != null ? nativeAd.adListener() : null;
            if (l != null) l.onAdClicked();
        });
    }
}
