/*
 * Stand-in for the analytics service, which is not rebuilt here: events go nowhere else, and each
 * is written to the log (tag "Analytics") while the debug screen's analytics logging is on.
 */
package metrics

import android.util.Log

import debugmanager.DebugKeys
import debugmanager.DebugManager

class LogAnalytics(private val debugManager: DebugManager) : Analytics {

    override fun logEvent(event: String, params: Map<String, Any?>) {
        if (debugManager[DebugKeys.LOGGING_ANALYTICS_ENABLED] == true) {
            Log.d("Analytics", "$event $params")
        }
    }
}
