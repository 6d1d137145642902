/*
 * Pairs an empty MapAnalytics interface with an implementation holding one Analytics.
 */
package analytics

import metrics.Analytics

interface MapAnalytics

class MapAnalyticsImpl(private val analytics: Analytics) : MapAnalytics
