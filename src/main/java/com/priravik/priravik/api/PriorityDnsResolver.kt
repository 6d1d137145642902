package com.priravik.priravik.api

import android.content.Context

import com.priravik.base.R
import com.priravik.tools.remoteconfig.RemoteConfigManager

/**
 * The DNS-over-HTTPS servers to ask, in order: remote config's "dohServers" (URLs split by commas)
 * or else the app's doh_servers, the server that answered last first.
 */
class PriorityDnsResolver(private val context: Context, private val remoteConfigManager: RemoteConfigManager) {

    @Volatile
    private var preferred: String? = null

    fun servers(): List<String> {
        val servers = remoteConfigManager.getCachedString("dohServers")?.split(',')?.map(String::trim)?.filter(String::isNotEmpty)
            ?: context.resources.getStringArray(R.array.doh_servers).toList()
        return servers.sortedByDescending { it == preferred }
    }

    /** Puts [server] first from now on. */
    fun onAnswered(server: String) {
        preferred = server
    }
}
