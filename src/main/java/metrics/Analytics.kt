package metrics

/** The analytics service the app's analytics classes report their events through. */
interface Analytics {

    fun logEvent(event: String, params: Map<String, Any?> = emptyMap())
}
