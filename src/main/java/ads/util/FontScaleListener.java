package ads.util;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;

/**
 * Listening for font scale change.
 */
public class FontScaleListener implements ComponentCallbacks {

    public final Application application;

    public FontScaleListener(Application application) {
        this.application = application;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // A null config or a non-positive fontScale leaves targetScale unchanged.
        if (config != null && config.fontScale > 0) {
            // ScreenAdapter divides this by initialScale to keep the user's font scale.
            ScreenAdapter.targetScale = application.getResources().getDisplayMetrics().scaledDensity;
            // The system has reset the display metrics; adapt them again for the screens opened next.
            ScreenAdapter.applyScreenAdapter(application.getResources().getDisplayMetrics());
        }
    }

    @Override
    public void onLowMemory() {
        // Ignore it.
    }
}
