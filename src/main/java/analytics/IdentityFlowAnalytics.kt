/*
 * An empty IdentityFlowAnalytics interface whose implementation takes an Analytics and an
 * IdentityRepository.
 */
package analytics

import data.IdentityRepository

import metrics.Analytics

interface IdentityFlowAnalytics

class IdentityFlowAnalyticsImpl(
    private val analytics: Analytics,
    private val identityRepository: IdentityRepository
) : IdentityFlowAnalytics
