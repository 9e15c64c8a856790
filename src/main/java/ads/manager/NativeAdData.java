package ads.manager;

import android.graphics.drawable.Drawable;

import e.f.b.c.a.n_2;
import e.f.b.c.a.u.k_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Native ad data.
 */
public interface NativeAdData extends ServiceState {

    k_2 getNativeAd();

    String getTitle();

    String getBody();

    String getCallToAction();

    Drawable getIcon();

    String getHeadline();

    /**
     * Price is the only text field set from outside; the others are read-only here.
     */
    void setPrice(String price);

    n_2 getMediaContent();

    /**
     * Click and dismiss handlers are set one at a time, unlike AdPresenter.setCallbacks.
     */
    void setOnClick(Function0<Unit> onClick);

    void setOnDismiss(Function0<Unit> onDismiss);
}
