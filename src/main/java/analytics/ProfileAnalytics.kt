/*
 * Pairs an empty ProfileAnalytics interface with an implementation taking one Analytics.
 */
package analytics

import metrics.Analytics

interface ProfileAnalytics

class ProfileAnalyticsImpl(private val analytics: Analytics) : ProfileAnalytics
