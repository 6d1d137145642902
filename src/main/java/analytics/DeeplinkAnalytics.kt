/*
 * Pairs an empty DeeplinkAnalytics interface with an implementation holding one Analytics.
 */
package analytics

import metrics.Analytics

interface DeeplinkAnalytics

class DeeplinkAnalyticsImpl(private val analytics: Analytics) : DeeplinkAnalytics
