/*
 * An empty WalletAnalytics interface and an implementation built around one Analytics.
 */
package analytics

import metrics.Analytics

interface WalletAnalytics

class WalletAnalyticsImpl(private val analytics: Analytics) : WalletAnalytics
