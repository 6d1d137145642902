/*
 * An empty NetworkAnalytics interface, implemented over an Analytics and a NetworkManager.
 */
package analytics

import metrics.Analytics

import network.NetworkManager

interface NetworkAnalytics

class NetworkAnalyticsImpl(
    private val analytics: Analytics,
    private val networkManager: NetworkManager
) : NetworkAnalytics
