/*
 * Runs one of three interstitial-ad callbacks chosen by id, casting the three captured values to
 * the types that branch expects. Branch 0 runs a callback and then reports the presenter's
 * accumulated count. Branch 1 logs an ad appearance. Branch 2 records a click in preferences, on
 * the presenter and in analytics. Any other id throws.
 */
package unnamed

import app.analytics.AnalyticsHelper
import app.ads.api.AdEventReporter
import app.ads.api.AdEventReporter.AdEventType
import ads.manager.AdManager
import ads.manager.AdPlacement
import ads.manager.AdPresenter
import ads.util.AppState
import ads.util.PrefsStore
import app.util.AdUtils

// Interstitial ad callbacks; id selects the callback and how the captured values are read.
public class AdClickAction (
  @JvmField val id: Int,
  @JvmField val first: Any?,
  @JvmField val second: Any?,
  @JvmField val third: Any?
) : Function0<Unit> {
    public override fun invoke() {
        when (id) {
            0 -> {
                (first as Function0<*>).invoke()
                AdManager.showingAd = false
                val presenter = second as AdPresenter
                // A count of zero sends nothing, so only presenters with at least one recorded
                // count produce a TOTAL_CLICK event.
                if (presenter.count > 0) {
                    AdEventReporter.reportEvent((third as AdPlacement).name, presenter.title,
                        AdEventType.TOTAL_CLICK, presenter.count)
                }
            }
            1 -> {
                val presenter = third as AdPresenter
                // Second is cast to a nullable Int, so a null label argument is passed through to
                // getLabel.
                AnalyticsHelper.logAdEvent("Ginterstitial_arise2", "situation", (first as AdPlacement).getLabel(second as Int?),
                    presenter.id, presenter.name)
            }
            2 -> {
                val placement = first as AdPlacement
                val presenter = second as AdPresenter
                // The stored value is the placement's current count plus one, so a count of 2 is
                // saved as 3.
                val clickCount = placement.clickCount + 1
                PrefsStore.putInt2(placement.clickKey, clickCount)
                presenter.setCount(presenter.count + 1)
                AppState.locked = true
                // isLoaded acts as a once-only flag: the first click reports CLICK and sets it, so
                // later clicks on the same presenter skip this event.
                if (!presenter.isLoaded) {
                    AdEventReporter.reportEvent(placement.name, presenter.title, AdEventType.CLICK, 0)
                    presenter.isLoaded = true
                }
                AnalyticsHelper.logAdEvent("ad_interstitial_click", "source", placement.location,
                    presenter.id, presenter.name)
                // Third is read as a nullable Int here, while in branch 1 the same role is played
                // by second.
                AnalyticsHelper.logAdEvent("Ginterstitial_done", "situation", placement.getLabel(third as Int?),
                    presenter.id, presenter.name)
                // Log messages are built but not emitted.
                val clickTag = placement.getAdTag()
                val clickMessage = AdUtils.formatTag(placement.getAdTag()) + " click times+1"
                val limitTag = placement.getAdTag()
                val limitMessage = AdUtils.formatTag(placement.getAdTag()) + " click times:" + placement.clickCount +
                    ", limit times:" + placement.adConfig.clickLimit
                val totalTag = placement.getAdTag()
                val totalMessage = "total click times:${AdManager.totalClickCount}, total click limit times:${AdManager.adConfig?.clickLimit}"
            }
            else -> throw NullPointerException()
        }
    }
}
