package remoteconfig

import com.priravik.tools.remoteconfig.RemoteConfigManager

import debugmanager.DebugKeys
import debugmanager.DebugManager

/** Remote config values come from the debug screen's overrides; the last one set for a key wins. */
class RemoteConfigManagerImpl(private val debugManager: DebugManager) : RemoteConfigManager {

    override fun getCachedString(key: String): String? {
        return debugManager[DebugKeys.REMOTE_CONFIG_OVERRIDES]?.lastOrNull { it.key == key }?.value
    }
}
