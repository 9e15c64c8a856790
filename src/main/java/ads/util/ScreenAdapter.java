/*
 * Rewrites a DisplayMetrics in place so that density follows the screen height and text density
 * keeps the ratio targetScale/initialScale. initialScale must be nonzero before any call.
 */
package ads.util;

import android.util.DisplayMetrics;

/**
 * Screen adaptation.
 */
public class ScreenAdapter {
    /**
     * The screen height is divided into 760 units.
     */
    private static final float BASE_DENSITY = 760.0f;

    /**
     * Initialized scale factor.
     */
    public static float initialScale = 0;

    /**
     * Adjusted scale factor.
     */
    public static float targetScale = 0;

    public static DisplayMetrics applyScreenAdapter(DisplayMetrics displayMetrics) {
        // Zero means initialScale was never set, and the check also keeps the ratio below from
        // dividing by zero.
        if (initialScale == 0) {
            throw new IllegalStateException("Screen Adapter must call init first");
        } else {
            float targetDensity = displayMetrics.heightPixels / BASE_DENSITY;
            // Example: heightPixels 1520 gives a density of 2.0 and a densityDpi of 320. With
            // targetScale 2.4 and initialScale 2.0, scaledDensity becomes 1.2 × 2.0 = 2.4.
            float targetScaledDensity = (targetScale / initialScale) * targetDensity;
            displayMetrics.density = targetDensity;
            displayMetrics.scaledDensity = targetScaledDensity;
            displayMetrics.densityDpi = (int) (targetDensity * 160);
            return displayMetrics;
        }
    }
}
