/*
 * Pairs an empty FeedbackAnalytics interface with an implementation taking one Analytics.
 */
package analytics

import metrics.Analytics

interface FeedbackAnalytics

class FeedbackAnalyticsImpl(private val analytics: Analytics) : FeedbackAnalytics
