package http

import com.priravik.tools.remoteconfig.RemoteConfigManager

import java.util.Locale

import okhttp3.Dns

/** [dns] when remote config's "dohEnabled" is "1", "yes" or "true", else null (the system's DNS). */
fun provideDns(dns: Dns, remoteConfigManager: RemoteConfigManager): Dns? {
    val value = remoteConfigManager.getCachedString("dohEnabled")?.lowercase(Locale.ROOT)
    return dns.takeIf { value == "1" || value == "yes" || value == "true" }
}
