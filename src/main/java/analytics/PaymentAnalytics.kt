/*
 * An empty PaymentAnalytics interface and an implementation built around one Analytics.
 */
package analytics

import metrics.Analytics

interface PaymentAnalytics

class PaymentAnalyticsImpl(private val analytics: Analytics) : PaymentAnalytics
