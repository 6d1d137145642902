/*
 * An empty DriverAnalytics interface and an implementation built around one Analytics.
 */
package analytics

import metrics.Analytics

interface DriverAnalytics

class DriverAnalyticsImpl(private val analytics: Analytics) : DriverAnalytics
