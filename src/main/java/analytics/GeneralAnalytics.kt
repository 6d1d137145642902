/*
 * An empty GeneralAnalytics interface and its implementation, constructed from an Analytics.
 */
package analytics

import metrics.Analytics

interface GeneralAnalytics

class GeneralAnalyticsImpl(private val analytics: Analytics) : GeneralAnalytics
