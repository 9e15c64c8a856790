// Plain stand-in for the (not served) Google Mobile Ads SDK interface MediaContent.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

/**
 * Lacks the SDK's video methods.
 */
public interface MediaContent {
    float getAspectRatio();

    Drawable getMainImage();
}
