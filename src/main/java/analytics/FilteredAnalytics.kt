package analytics

import metrics.Analytics
import metrics.AnalyticsFilter

/** Reports events with the params that the filter lets through. */
interface FilteredAnalytics {

    fun logEvent(event: String, params: Map<String, Any?>)
}

class FilteredAnalyticsImpl(private val analytics: Analytics, private val filter: AnalyticsFilter) : FilteredAnalytics {

    override fun logEvent(event: String, params: Map<String, Any?>) = analytics.logEvent(event, filter.filter(params))
}
