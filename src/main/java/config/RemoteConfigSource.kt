package config

import remote.RemoteConfigProvider

/** The remote config values, null for a key that has none. */
class RemoteConfigSource(private val provider: RemoteConfigProvider) {

    fun getString(key: String): String? = provider.getString(key)
}
