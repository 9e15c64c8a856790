package ads.manager;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Native ad data.
 */
public interface NativeAdData extends AdBase {

    UnifiedNativeAd getNativeAd();

    String getTitle();

    String getBody();

    String getCallToAction();

    Drawable getIcon();

    String getHeadline();

    /**
     * Reports the click total under adType, then destroys the ad.
     */
    void destroy(String adType);

    MediaContent getMediaContent();

    /**
     * Open and click handlers are set one at a time, unlike AdPresenter.setCallbacks.
     */
    void setOnOpen(Function0<Unit> onOpen);

    void setOnClick(Function0<Unit> onClick);
}
