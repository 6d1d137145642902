/*
 * An empty OnboardingAnalytics interface and its implementation, constructed from an Analytics.
 */
package analytics

import metrics.Analytics

interface OnboardingAnalytics

class OnboardingAnalyticsImpl(private val analytics: Analytics) : OnboardingAnalytics
