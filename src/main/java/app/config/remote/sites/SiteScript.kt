package app.config.remote.sites

/**
 * Holds one downloader site's host and two javascript: URLs; parseUrl turns a raw script result
 * into a link.
 */
data class SiteScript(
    val type: String,
    val host: String,
    val fillScript: String,
    val downloadLinkScript: String,

    val parseUrl: (String) -> String? = { url ->
        val cleanUrl = url.replace("\"", "")
        if (cleanUrl != "null" && cleanUrl.startsWith("http")) {
            cleanUrl
        } else null
    }
) {
    override fun toString(): String {
        return "JS(type=$type, host=$host, fillScript=$fillScript, downloadLinkScript=$downloadLinkScript, parseUrl=$parseUrl)"
    }
}
