package com.priravik.tools.remoteconfig

/** The app's remote config values by key. */
interface RemoteConfigManager {

    /** The value kept for the key, null when none is. */
    fun getCachedString(key: String): String?
}
