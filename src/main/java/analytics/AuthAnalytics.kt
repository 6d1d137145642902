/*
 * Pairs an empty AuthAnalytics interface with an implementation taking one Analytics.
 */
package analytics

import metrics.Analytics

interface AuthAnalytics

class AuthAnalyticsImpl(private val analytics: Analytics) : AuthAnalytics
