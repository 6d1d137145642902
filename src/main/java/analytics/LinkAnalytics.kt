/*
 * Pairs an empty LinkAnalytics interface with an implementation taking one Analytics.
 */
package analytics

import metrics.Analytics

interface LinkAnalytics

class LinkAnalyticsImpl(private val analytics: Analytics) : LinkAnalytics
