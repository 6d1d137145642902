/*
 * An empty AppStartAnalytics interface, with an implementation that just receives an Analytics.
 */
package analytics

import metrics.Analytics

interface AppStartAnalytics

class AppStartAnalyticsImpl(private val analytics: Analytics) : AppStartAnalytics
