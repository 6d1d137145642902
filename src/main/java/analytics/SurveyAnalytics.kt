/*
 * An empty SurveyAnalytics interface and an implementation built around one Analytics.
 */
package analytics

import metrics.Analytics

interface SurveyAnalytics

class SurveyAnalyticsImpl(private val analytics: Analytics) : SurveyAnalytics
