/*
 * Pairs an empty RatingAnalytics interface with an implementation holding one Analytics.
 */
package analytics

import metrics.Analytics

interface RatingAnalytics

class RatingAnalyticsImpl(private val analytics: Analytics) : RatingAnalytics
