/*
 * Pairs an empty SupportAnalytics interface with an implementation holding one Analytics.
 */
package analytics

import metrics.Analytics

interface SupportAnalytics

class SupportAnalyticsImpl(private val analytics: Analytics) : SupportAnalytics
