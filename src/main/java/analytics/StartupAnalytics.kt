/*
 * An empty StartupAnalytics interface and its implementation, constructed from an Analytics.
 */
package analytics

import metrics.Analytics

interface StartupAnalytics

class StartupAnalyticsImpl(private val analytics: Analytics) : StartupAnalytics
