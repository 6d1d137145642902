package analytics

import metrics.Analytics
import metrics.AnalyticsFilter

/** Reports support events with the params that the filter lets through. */
interface FilteredSupportAnalytics {

    fun logEvent(event: String, params: Map<String, Any?>)
}

class FilteredSupportAnalyticsImpl(
    private val analytics: Analytics,
    private val filter: AnalyticsFilter
) : FilteredSupportAnalytics {

    override fun logEvent(event: String, params: Map<String, Any?>) = analytics.logEvent(event, filter.filter(params))
}
