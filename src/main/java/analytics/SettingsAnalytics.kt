/*
 * Pairs an empty SettingsAnalytics interface with an implementation taking one Analytics.
 */
package analytics

import metrics.Analytics

interface SettingsAnalytics

class SettingsAnalyticsImpl(private val analytics: Analytics) : SettingsAnalytics
