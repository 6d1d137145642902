package metrics

interface AnalyticsParamsFilter : AnalyticsFilter

/** Leaves the params named in [excluded] out of the events. */
class AnalyticsParamsFilterImpl(private val excluded: Set<String>) : AnalyticsParamsFilter {

    override fun filter(params: Map<String, Any?>): Map<String, Any?> = params - excluded
}
