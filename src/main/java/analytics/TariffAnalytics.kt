/*
 * Pairs an empty TariffAnalytics interface with an implementation taking one Analytics.
 */
package analytics

import metrics.Analytics

interface TariffAnalytics

class TariffAnalyticsImpl(private val analytics: Analytics) : TariffAnalytics
