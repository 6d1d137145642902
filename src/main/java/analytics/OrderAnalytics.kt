/*
 * Pairs an empty OrderAnalytics interface with an implementation holding one Analytics.
 */
package analytics

import metrics.Analytics

interface OrderAnalytics

class OrderAnalyticsImpl(private val analytics: Analytics) : OrderAnalytics
