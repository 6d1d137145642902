/*
 * Stand-in for the analytics service, which is not rebuilt here: events go nowhere else, and each
 * is written to the log (tag "Analytics") while the debug screen's analytics logging is on.
 * Listeners are asked for the status they hold at each event.
 */
package metrics

import android.util.Log

import debugmanager.DebugKeys
import debugmanager.DebugManager

import java.util.concurrent.CopyOnWriteArraySet

import la.StatusListener

class LogAnalytics(private val debugManager: DebugManager) : Analytics {

    private val listeners = CopyOnWriteArraySet<StatusListener>()

    override fun logEvent(event: String, params: Map<String, Any?>) {
        listeners.forEach { it.publishStatus() }
        if (debugManager[DebugKeys.LOGGING_ANALYTICS_ENABLED] == true) {
            Log.d("Analytics", "$event $params")
        }
    }

    override fun addListener(listener: StatusListener) {
        listeners += listener
    }

    override fun removeListener(listener: StatusListener) {
        listeners -= listener
    }
}
