/*
 * Pairs an empty HistoryAnalytics interface with an implementation holding one Analytics.
 */
package analytics

import metrics.Analytics

interface HistoryAnalytics

class HistoryAnalyticsImpl(private val analytics: Analytics) : HistoryAnalytics
