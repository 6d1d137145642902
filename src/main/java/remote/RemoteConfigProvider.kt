package remote

import com.priravik.tools.remoteconfig.RemoteConfigManager

/** Gives remote config values from [RemoteConfigManager]. */
class RemoteConfigProvider(private val remoteConfigManager: RemoteConfigManager) {

    fun getString(key: String): String? = remoteConfigManager.getCachedString(key)
}
