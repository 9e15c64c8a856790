// Plain stand-in for the (not served) Google Mobile Ads SDK class AdActivity.
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a plain screen with the word Ad, the unit id and a Close button, where the SDK shows a
 * served creative; Close, back or finishing call onAdClosed once, and taps elsewhere call
 * onAdClicked.
 */
public class AdActivity extends Activity {
    /** The interstitial being shown (only one at a time); set by InterstitialAd.show(). */
    static InterstitialAd current;

    private InterstitialAd ad;
    private boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = current;
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.rgb(13, 42, 107));
        root.setClickable(true);
        root.setOnClickListener(v -> {
            AdListener l = listener();
            if (l != null) l.onAdClicked();
        });

        LinearLayout texts = new LinearLayout(this);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        title.setText("Ad");
        title.setTextSize(64);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        TextView unit = new TextView(this);
        unit.setText(ad != null && ad.getAdUnitId() != null ? ad.getAdUnitId() : "");
        unit.setTextSize(14);
        unit.setTextColor(Color.WHITE);
        unit.setGravity(Gravity.CENTER);
        texts.addView(title);
        texts.addView(unit);
        root.addView(texts, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> close());
        root.addView(close, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        setContentView(root);
        if (savedInstanceState == null) {
            AdListener l = listener();
            if (l != null) l.onAdOpened();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) notifyClosed();
        super.onDestroy();
    }

    private void close() {
        notifyClosed();
        finish();
    }

    private void notifyClosed() {
        if (closed) return;
        closed = true;
        if (current == ad) current = null;
        AdListener l = listener();
        if (l != null) l.onAdClosed();
    }

    private AdListener listener() {
        return ad != null ? ad.getAdListener() : null;
    }
}
