/*
 * Pairs an empty BonusAnalytics interface with an implementation holding one Analytics.
 */
package analytics

import metrics.Analytics

interface BonusAnalytics

class BonusAnalyticsImpl(private val analytics: Analytics) : BonusAnalytics
