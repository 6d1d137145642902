/*
 * An empty IdentityAnalytics interface and an implementation built around one Analytics.
 */
package analytics

import metrics.Analytics

interface IdentityAnalytics

class IdentityAnalyticsImpl(private val analytics: Analytics) : IdentityAnalytics
