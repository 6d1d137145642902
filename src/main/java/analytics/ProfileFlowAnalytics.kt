/*
 * An empty ProfileFlowAnalytics interface; its implementation takes an Analytics and a
 * ProfileAnalytics.
 */
package analytics

import metrics.Analytics

interface ProfileFlowAnalytics

class ProfileFlowAnalyticsImpl(
    private val analytics: Analytics,
    private val profileAnalytics: ProfileAnalytics
) : ProfileFlowAnalytics
