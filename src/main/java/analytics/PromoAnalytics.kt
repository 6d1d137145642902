/*
 * An empty PromoAnalytics interface and its implementation, constructed from an Analytics.
 */
package analytics

import metrics.Analytics

interface PromoAnalytics

class PromoAnalyticsImpl(private val analytics: Analytics) : PromoAnalytics
