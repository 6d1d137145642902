/*
 * An empty LocationAnalytics interface and its implementation, constructed from an Analytics.
 */
package analytics

import metrics.Analytics

interface LocationAnalytics

class LocationAnalyticsImpl(private val analytics: Analytics) : LocationAnalytics
