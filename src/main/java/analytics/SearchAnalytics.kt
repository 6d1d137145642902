/*
 * An empty SearchAnalytics interface and an implementation built around one Analytics.
 */
package analytics

import metrics.Analytics

interface SearchAnalytics

class SearchAnalyticsImpl(private val analytics: Analytics) : SearchAnalytics
