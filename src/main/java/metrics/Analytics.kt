package metrics

import la.StatusListener

/**
 * The analytics service the app's analytics classes report their events through; listeners are
 * asked for the status they hold.
 */
interface Analytics {

    fun logEvent(event: String, params: Map<String, Any?> = emptyMap())

    fun addListener(listener: StatusListener)

    fun removeListener(listener: StatusListener)
}
