package unnamed

import app.analytics.AnalyticsHelper
import app.ads.api.AdEventReporter
import app.ads.api.AdEventType
import app.store.AppFlags
import app.store.ClickCountStore
import ads.manager.AdManager
import ads.manager.AdPlacement
import ads.manager.AdPresenter
import common.util.AdUtils

// Interstitial ad callbacks; id selects the callback and how the captured values are read.
public class AdClickAction (
  @JvmField val id: Int,
  @JvmField val first: Any?,
  @JvmField val second: Any?,
  @JvmField val third: Any?
) : Function0<Unit> {
    public override fun invoke() {
        // The roles of first, second and third differ by id, and a value of the wrong type throws
        // ClassCastException.
        when (id) {
            0 -> {
                (first as Function0<*>).invoke()
                // The wrapped callback runs before showingAd is cleared.
                AdManager.showingAd = false
                val presenter = second as AdPresenter
                // The total is reported only when at least one click was counted.
                if (presenter.clicks() > 0) {
                    AdEventReporter.report((third as AdPlacement).placementId(), presenter.adUnitId(),
                        AdEventType.TOTAL_CLICK, presenter.clicks())
                }
            }
            1 -> {
                val presenter = third as AdPresenter
                // Here second is the nullable situation argument and third is the presenter.
                AnalyticsHelper.logAdEvent("Ginterstitial_arise2", "situation", (first as AdPlacement).situation(second as Int?),
                    presenter.adPlatform(), presenter.adPosition())
            }
            2 -> {
                val placement = first as AdPlacement
                val presenter = second as AdPresenter
                // The stored count is read, incremented and saved, so 2 becomes 3.
                val clickCount = placement.clickCount() + 1
                ClickCountStore.saveClickCount(placement.clickCountKey(), clickCount)
                presenter.setClicks(presenter.clicks() + 1)
                AppFlags.adClicked = true
                // CLICK is reported once per presenter; the flag is set only after reporting.
                if (!presenter.isClickReported()) {
                    AdEventReporter.report(placement.placementId(), presenter.adUnitId(), AdEventType.CLICK, 0)
                    presenter.setClickReported(true)
                }
                AnalyticsHelper.logAdEvent("ad_interstitial_click", "source", placement.source(),
                    presenter.adPlatform(), presenter.adPosition())
                // Here third, not second, is the situation argument.
                AnalyticsHelper.logAdEvent("Ginterstitial_done", "situation", placement.situation(third as Int?),
                    presenter.adPlatform(), presenter.adPosition())
                // Log messages are built but not emitted.
                val clickTag = placement.tag()
                val clickMessage = AdUtils.formatTag(placement.tag()) + " click times+1"
                val limitTag = placement.tag()
                val limitMessage = AdUtils.formatTag(placement.tag()) + " click times:" + placement.clickCount() +
                    ", limit times:" + placement.config().clickLimit
                val totalTag = placement.tag()
                val totalMessage = "total click times:${AdManager.totalClickCount()}, total click limit times:${AdManager.config?.clickLimit}"
            }
            else -> throw NullPointerException()
        }
    }
}
