/*
 * Pairs an empty NotificationAnalytics interface with an implementation taking one Analytics.
 */
package analytics

import metrics.Analytics

interface NotificationAnalytics

class NotificationAnalyticsImpl(private val analytics: Analytics) : NotificationAnalytics
