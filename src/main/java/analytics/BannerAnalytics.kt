/*
 * An empty BannerAnalytics interface and its implementation, constructed from an Analytics.
 */
package analytics

import metrics.Analytics

interface BannerAnalytics

class BannerAnalyticsImpl(private val analytics: Analytics) : BannerAnalytics
