/*
 * An empty MenuAnalytics interface and an implementation built around one Analytics.
 */
package analytics

import metrics.Analytics

interface MenuAnalytics

class MenuAnalyticsImpl(private val analytics: Analytics) : MenuAnalytics
