/*
 * An empty MemoryCacheAnalytics interface; its implementation is constructed from an Analytics,
 * the DebugManager and a MemoryCache.
 */
package analytics

import cache.MemoryCache

import debugmanager.DebugManager

import metrics.Analytics

interface MemoryCacheAnalytics

class MemoryCacheAnalyticsImpl(
    private val analytics: Analytics,
    private val debugManager: DebugManager,
    private val memoryCache: MemoryCache
) : MemoryCacheAnalytics
