/*
 * An empty UpdateAnalytics interface and its implementation, constructed from an Analytics.
 */
package analytics

import metrics.Analytics

interface UpdateAnalytics

class UpdateAnalyticsImpl(private val analytics: Analytics) : UpdateAnalytics
