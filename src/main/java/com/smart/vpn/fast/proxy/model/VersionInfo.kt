/*
 * Turns update status from JSON into three decisions: whether to force an update, whether to offer
 * one, and which notes to show.
 */
package com.smart.vpn.fast.proxy.model

data class VersionInfo(val contents: List<Version>?, val update: String?, val newest: Boolean, val latest: String?) {
    fun forceUpdate(): Boolean {
        update ?: return false
        return update == "force"
    }

    fun getUpdateContent(): String? {
        if (newest) {
            return ""
        }
        // the last entry matching the latest version wins
        var result: String? = ""
        contents?.let {
            for (i in it.indices) {
                if (latest == it[i].ver) {
                    result = it[i].content
                }
            }
        }
        // No match returns an empty string, and a match with null content returns null.
        return result
    }

    fun showUpgrade(): Boolean {
        // A null update never equals "ok", so it shows the upgrade unless newest is set.
        return !newest && "ok" != update
    }
}
