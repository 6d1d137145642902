/*
 * An empty RemoteConfigAnalytics interface; its implementation takes an Analytics and the
 * RemoteConfigManager.
 */
package analytics

import com.priravik.tools.remoteconfig.RemoteConfigManager

import metrics.Analytics

interface RemoteConfigAnalytics

class RemoteConfigAnalyticsImpl(
    private val analytics: Analytics,
    private val remoteConfigManager: RemoteConfigManager
) : RemoteConfigAnalytics
