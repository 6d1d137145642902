/*
 * Pairs an empty ChatAnalytics interface with an implementation taking one Analytics.
 */
package analytics

import metrics.Analytics

interface ChatAnalytics

class ChatAnalyticsImpl(private val analytics: Analytics) : ChatAnalytics
