/*
 * An empty AddressAnalytics interface and an implementation built around one Analytics.
 */
package analytics

import metrics.Analytics

interface AddressAnalytics

class AddressAnalyticsImpl(private val analytics: Analytics) : AddressAnalytics
