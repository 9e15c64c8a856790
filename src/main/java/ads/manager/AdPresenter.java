package ads.manager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * An ad that can be shown.
 */
public interface AdPresenter extends AdBase {

    /**
     * Id, status and load state come from AdBase, and this adds the title.
     */
    String getTitle();

    /**
     * Display the ad.
     */
    void show();

    /**
     * Binds the ad callbacks, in this order: closed, opened, clicked.
     */
    void setCallbacks(Function0<Unit> onClose, Function0<Unit> onOpen, Function0<Unit> onClick);
}
