package app.common.lib.base.config.util

import ads.util.AnalyticsReportTask

/**
 * Sends the launch report, retrying until it has been sent.
 */
suspend fun reportAnalytics() = AnalyticsReportTask().run()
