/*
 * Helpers the screens call for pixel sizes, rounded clipping, flag icons, reachability checks,
 * byte masking and native ads. The ad helpers look up AdManager's placement map by key.
 * loadNativeAd takes the cached ad from AdManager.showNativeAd and binds its assets into the
 * caller's UnifiedNativeAdView.
 */
package app.util

import android.graphics.Outline
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import ads.manager.AdManager
import ads.manager.AdPlacement
import ads.util.DisplayState
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.smart.vpn.fast.proxy.App
import com.smart.vpn.fast.proxy.R
import java.net.InetAddress

/**
 * View, ad and network helpers shared by the screens.
 */
object AdUtils {

    /** Placement keys by slot number, starting at 1, in the order AdManager registers them. */
    private val slots = arrayOf("ad_loading", "ad_connect", "ad_home_native", "ad_result_native", "ad_downloader", "ad_downloader_native")

    /**
     * Multiplies by the screen density with no rounding, so 16 dp on a density 2.0 screen gives
     * 32.0 px.
     */
    fun dpToPx(value: Int): Float = value * App.getApplicationInstance().resources.displayMetrics.density

    /** Clips the view to a rectangle with rounded corners of the given radius in pixels. */
    fun setCornerRadius(view: View, radius: Float) {
        // The width and height are read when the outline is computed, not when the provider is
        // set, so a view that is resized later is clipped to its new size.
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        // Without this the outline only shapes the shadow, and the content still draws square
        // corners.
        view.clipToOutline = true
    }

    /** The flag drawable named after the location, e.g. "United States" gives ic_united_states; the smart-location icon for any other. */
    fun iconResId(name: String): Int {
        val context = App.getApplicationInstance()
        // getIdentifier returns 0 when no drawable has that name, which selects the fallback
        // below.
        val id = context.resources.getIdentifier("ic_" + name.lowercase().replace(' ', '_'), "drawable", context.packageName)
        return if (id != 0) id else R.drawable.ic_smart_location
    }

    /** Checks once whether the address answers within 1.5 s; the delay is in whole milliseconds, at least 1. */
    fun pingIp(ip: String): DisplayState {
        // An unresolvable name or a failed check returns this state unchanged from how
        // DisplayState() built it.
        val state = DisplayState()
        try {
            val start = System.nanoTime()
            // Blocks the calling thread for up to 1500 ms. Any exception, such as a name that does
            // not resolve, is caught below.
            state.enabled = InetAddress.getByName(ip).isReachable(1500)
            // Adding 999_999 before dividing rounds up. For example, 1_200_000 ns gives 2 ms and
            // 300 ns gives 1 ms, so a reachable address never reports 0.
            if (state.enabled) state.value = ((System.nanoTime() - start + 999_999) / 1_000_000).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return state
    }

    /** XORs data in place with the key bytes, repeating the key. */
    fun applyMask(data: ByteArray, keys: ByteArray) {
        // Returning on an empty key avoids a modulo by zero and leaves the data unchanged.
        if (keys.isEmpty()) return
        // Byte i uses key byte i mod key length, so with a 3-byte key, data byte 4 takes key byte
        // 1. Applying the same key a second time restores the data.
        for (i in data.indices) data[i] = (data[i].toInt() xor keys[i % keys.size].toInt()).toByte()
    }

    /**
     * Slot 1 maps to the first key. A slot of 0, a negative slot or one above 6 looks up a null
     * key.
     */
    fun nativeAdSlot(slot: Int): AdPlacement? = AdManager.adDatas[slots.getOrNull(slot - 1)]

    /** Fills the container, a UnifiedNativeAdView, with the placement's cached native ad; without one it stays empty. */
    fun loadNativeAd(container: View, placement: AdPlacement?) {
        // Returns before calling AdManager when the container is another view type, so
        // showNativeAd is not called for it.
        val adView = container as? UnifiedNativeAdView ?: return
        val nativeAd = AdManager.showNativeAd(placement, false) ?: return
        // Each call adds a new layout to the container without removing earlier children.
        val layout = LayoutInflater.from(container.context).inflate(R.layout.layout_downloader_native_ad, adView, false)
        adView.addView(layout)
        adView.mediaView = layout.findViewById<MediaView>(R.id.ad_media).apply { setMediaContent(nativeAd.mediaContent) }
        adView.iconView = layout.findViewById<ImageView>(R.id.ad_icon).apply { setImageDrawable(nativeAd.icon) }
        adView.headlineView = layout.findViewById<TextView>(R.id.ad_headline).apply { text = nativeAd.headline }
        adView.bodyView = layout.findViewById<TextView>(R.id.ad_body).apply { text = nativeAd.body }
        adView.callToActionView = layout.findViewById<TextView>(R.id.ad_call_to_action).apply { text = nativeAd.callToAction }
        // setNativeAd is called after every asset view is set, so the ad view knows all its asset
        // views when it binds the ad.
        adView.setNativeAd(nativeAd.nativeAd)
    }

    /**
     * Wraps the tag in brackets, so "vpn" gives "[vpn]".
     */
    fun formatTag(tag: String) = "[$tag]"
}
