/*
 * An empty PaymentsFlowAnalytics interface, implemented over an Analytics and a
 * PaymentsInteractor.
 */
package analytics

import interactor.PaymentsInteractor

import metrics.Analytics

interface PaymentsFlowAnalytics

class PaymentsFlowAnalyticsImpl(
    private val analytics: Analytics,
    private val paymentsInteractor: PaymentsInteractor
) : PaymentsFlowAnalytics
