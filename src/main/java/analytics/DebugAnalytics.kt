/*
 * An empty DebugAnalytics interface; its implementation takes an Analytics and the DebugManager.
 */
package analytics

import debugmanager.DebugManager

import metrics.Analytics

interface DebugAnalytics

class DebugAnalyticsImpl(
    private val analytics: Analytics,
    private val debugManager: DebugManager
) : DebugAnalytics
