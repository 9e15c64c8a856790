/*
 * Reclassifies the downloader input on every text change. The text is stored, matched against four
 * platform keywords, and the result drives the matching indicator icon, the site script list in
 * activity.mediaList and whether the download button is enabled.
 */
package app.splash

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.config.remote.sites.VideoSites
import com.smart.vpn.fast.proxy.ui.DownloadVideoActivity

/**
 * Watches URL text changes on downloader input. Detects platform, updates the selected
 * indicators, and decides which SiteScripts apply (or none).
 */
class UrlTextWatcher(private val activity: DownloadVideoActivity) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // For a null s, toString() gives the text "null", which matches no keyword.
        activity.videoUrl = s.toString()
        val url = activity.videoUrl
        var platform: String? = null
        if (!url.isNullOrEmpty()) {
            // The checks are case-sensitive and run in order, so text holding two keywords takes
            // the earlier one.
            if (url.contains("tiktok")) {
                platform = "tiktok"
            } else if (url.contains("fb.watch")) {
                platform = "facebook"
            } else if (url.contains("instagram")) {
                platform = "instagram"
            } else if (url.contains("twitter")) {
                platform = "twitter"
            }
        }
        // Stays null when the text is empty or matches no keyword.
        activity.platform = platform

        // One indicator shows for a recognised platform, none otherwise.
        activity.facebookSelectedIcon.visibility = if (platform == "facebook") View.VISIBLE else View.GONE
        activity.twitterSelectedIcon.visibility = if (platform == "twitter") View.VISIBLE else View.GONE
        activity.tiktokSelectedIcon.visibility = if (platform == "tiktok") View.VISIBLE else View.GONE
        activity.instagramSelectedIcon.visibility = if (platform == "instagram") View.VISIBLE else View.GONE

        activity.mediaList = when (platform) {
            "facebook" -> VideoSites.facebookSites
            "twitter" -> VideoSites.twitterSites
            "tiktok" -> VideoSites.tiktokSites
            "instagram" -> VideoSites.instagramSites
            else -> null
        }

        // The button is enabled only when a site list was chosen. For example, unmatched text sets
        // the list to null, hides all icons and disables the button.
        activity.downloadBtn.isEnabled = activity.mediaList != null
    }

    override fun afterTextChanged(s: Editable?) {}
}
