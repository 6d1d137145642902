package metrics

/** Decides which of an event's params are reported. */
interface AnalyticsFilter {

    fun filter(params: Map<String, Any?>): Map<String, Any?>
}
