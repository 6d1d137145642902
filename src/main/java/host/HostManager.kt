package host

import debugmanager.DebugKeys
import debugmanager.DebugManager

/**
 * The host the app talks to: the debug screen's server URL while server change is on, else
 * [defaultHost].
 */
class HostManager(private val debugManager: DebugManager, private val defaultHost: String) {

    @Volatile
    private var current: String? = null

    /** Read from the settings once, then kept until [reset]. */
    val host: String
        get() = current ?: readHost().also { current = it }

    /** Forgets the kept host, so the next read takes the settings as they are now. */
    fun reset() {
        current = null
    }

    private fun readHost(): String {
        val url = debugManager[DebugKeys.SERVER_URL]
        return if (debugManager[DebugKeys.SERVER_CHANGE_ENABLED] == true && !url.isNullOrBlank()) url else defaultHost
    }
}
