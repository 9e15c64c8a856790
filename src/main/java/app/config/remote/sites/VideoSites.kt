/*
 * Lists downloader sites per platform as SiteScript entries in four lists: TikTok, Instagram,
 * Facebook and Twitter. Each fill script writes the literal videoUrlHolder into the site's URL
 * field and clicks its submit control. Each link script returns the href of a chosen element,
 * which that entry's parseUrl then checks. The lists are mutable ArrayLists built when the object
 * is first used, and their order follows the add calls.
 */
package app.config.remote.sites

object VideoSites {
    // TikTok
    val tiktokSites = arrayListOf<SiteScript>().apply {
        // This is the only entry with its own parseUrl: besides absolute http links, it also
        // accepts a relative /dl.php path and prefixes it with the host minus the trailing slash.
        add(
            SiteScript(
                "tiktok",
                "https://snaptik.app/",
                """
            javascript:(
                function() {
                    document.getElementById("url").value ='videoUrlHolder';
                    document.getElementById("send").click();
                }
            )();""".trimIndent(),
                "javascript:document.getElementsByClassName('abutton is-success is-fullwidth')[5].getAttribute('href')",
                parseUrl = {
                    val url = it.replace("\"", "")
                    when {
                        // The checks run in order: "null" after trimming gives null, and a /dl.php
                        // path gives the host plus the untrimmed url, e.g. /dl.php?id=1 becomes
                        // the host followed by /dl.php?id=1; only after that do http links pass
                        // through.
                        url.trim() == "null" -> null
                        url.trim().startsWith("/dl.php") -> "https://snaptik.app${url}"
                        url.startsWith("http") -> url
                        else -> null
                    }
                }
            )
        )
        // Uses the default parseUrl, so only absolute http links are accepted and relative hrefs
        // come back null.
        add(
            SiteScript(
                "tiktok",
                "https://ttdownloader.com/",
                """
            javascript:(
                function() {
                    document.getElementById("url").value ='videoUrlHolder';
                    document.getElementById("submit").click();
                }
            )();""".trimIndent(),
                "javascript:document.getElementsByClassName('download-link')[0].getAttribute('href')"
            )
        )

    }

    // Ins
    val instagramSites = arrayListOf<SiteScript>().apply {
        add(
            SiteScript(
                "instagram",
                "https://downloadgram.com/",
                """
            javascript:(
                function() {
                    document.getElementById("dg-url").value ='videoUrlHolder';
                    document.getElementById("dg-submit").click();
                }
            )();""".trimIndent(),
                "javascript:document.getElementsByClassName('button')[1].getAttribute('href')"
            )
        )
        // This link script reads an element by id, while every other entry takes an index into a
        // class list.
        add(
            SiteScript(
                "instagram",
                "https://igram.io/",
                """
            javascript:(
                function() {
                    document.getElementById("url").value ='videoUrlHolder';
                    document.getElementById("submit").click();
                }
            )();""".trimIndent(),
                "javascript:document.getElementById('download-btn').getAttribute('href')"
            )
        )
    }

    // Facebook
    val facebookSites = arrayListOf<SiteScript>().apply {
        // The same class is used twice: index 0 is clicked to submit, and index 1 is read for the
        // link.
        add(
            SiteScript(
                "facebook",
                "https://ingramer.com/downloader/facebook/",
                """
            javascript:(
                function() {
                    document.getElementById('facebookdownloaderform-url').value ='videoUrlHolder';
                    document.getElementsByClassName('btn btn-primary')[0].click();
                }
            )();""".trimIndent(),
                "javascript:document.getElementsByClassName('btn btn-primary')[1].getAttribute('href')"
            )
        )
    }

    // Twitter
    val twitterSites = arrayListOf<SiteScript>().apply {
        add(
            SiteScript(
                "twitter",
                "https://twittervideodownloader.com/",
                """
            javascript:(
                function() {
                    document.getElementsByClassName('input-group-field')[0].value ='videoUrlHolder';
                    document.getElementsByClassName('button')[0].click();
                }
            )();""".trimIndent(),
                "javascript:document.getElementsByClassName('expanded button small float-right')[0].getAttribute('href')"
            )
        )
        // Both the fill and the link script pick index 0 of a class list, so the first matching
        // element on the page is used.
        add(
            SiteScript(
                "twitter",
                "https://www.savetweetvid.com/",
                """
            javascript:(
                function() {
                    document.getElementsByClassName('form-control input-md ht58')[0].value ='videoUrlHolder';
                    document.getElementsByClassName('btn btn-primary input-md btn-download ht58')[0].click();
                }
            )();""".trimIndent(),
                "javascript:document.getElementsByClassName('btn btn-download')[0].getAttribute('href')"
            )
        )

    }

}
