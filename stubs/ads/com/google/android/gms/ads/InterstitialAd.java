// Plain stand-in for the (not served) Google Mobile Ads SDK class InterstitialAd.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public String getAdUnitId() { return adUnitId; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public AdListener getAdListener() { return adListener; }

    public boolean isLoaded() { return loaded; }

    public void loadAd(AdRequest request) {
        // Any non-blank unit id counts as loaded on a later main-looper turn, with none of the
        // network request the SDK makes.
        final boolean valid = adUnitId != null && !adUnitId.trim().isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (valid) loaded = true;
            if (adListener == null) return;
            if (valid) adListener.onAdLoaded();
            else adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id"));
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false; // an interstitial is shown once
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AdActivity.current = this;
        app.startActivity(new Intent(app, AdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
