/*
 * An empty CityAnalytics interface and its implementation, constructed from an Analytics.
 */
package analytics

import metrics.Analytics

interface CityAnalytics

class CityAnalyticsImpl(private val analytics: Analytics) : CityAnalytics
