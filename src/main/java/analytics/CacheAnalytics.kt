/*
 * An empty CacheAnalytics interface and an implementation built around one Analytics.
 */
package analytics

import metrics.Analytics

interface CacheAnalytics

class CacheAnalyticsImpl(private val analytics: Analytics) : CacheAnalytics
