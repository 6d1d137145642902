/*
 * Configures the app's Ktor client in three steps that run in order. JsonClientConfig first sets
 * baseOkHttp as the engine and registers Gson for JSON. The engine block then adds the two
 * interceptors and the DNS on top of that base client. Finally a request plugin adds query
 * parameters. All state lives in the injected collaborators; this class keeps none of its own.
 */
package app.di

import android.content.Context

import com.priravik.priravik.api.CommonInterceptor
import com.priravik.priravik.api.ParamsProvider
import com.priravik.priravik.api.PingInterceptor
import com.priravik.priravik.api.PriorityDnsResolver
import com.priravik.tools.remoteconfig.RemoteConfigManager

import data.GsonWrapper

import debugmanager.DebugKeys
import debugmanager.DebugManager

import http.provideDns

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttpConfig
import io.ktor.client.plugins.api.createClientPlugin

import okhttp3.OkHttpClient
import okhttp3.doh.PublicDohMultiply

/**
 * Sets the app's API client up: JSON through [gson] on [baseOkHttp], the common and ping
 * interceptors, DNS over HTTPS when remote config turns it on, and on each request the
 * [paramsProvider]'s parameters and the debug screen's network fields.
 */
class ClientConfig(
    private val baseOkHttp: OkHttpClient,
    context: Context,
    private val priorityDnsResolver: PriorityDnsResolver,
    private val remoteConfigManager: RemoteConfigManager,
    private val debugManager: DebugManager,
    private val paramsProvider: ParamsProvider,
    private val pingInterceptor: PingInterceptor,
    private val commonInterceptor: CommonInterceptor,
    private val gson: GsonWrapper
) : (HttpClientConfig<OkHttpConfig>) -> Unit {

    override fun invoke(config: HttpClientConfig<OkHttpConfig>) {
        // Runs first, so the interceptors and DNS below extend the engine built on baseOkHttp.
        JsonClientConfig(baseOkHttp, gson)(config)
        config.engine {
            // Added before pingInterceptor, so the request the ping interceptor passes on already
            // carries the common headers.
            addInterceptor(commonInterceptor)
            addInterceptor(pingInterceptor)
            // provideDns may give no resolver; DohDns then falls back to Dns.SYSTEM.
            dns = DohDns(provideDns(PublicDohMultiply(baseOkHttp, priorityDnsResolver), remoteConfigManager))
        }
        config.install(createClientPlugin("Params") {
            // Runs on each request. append adds a value and does not replace one, so a key the
            // caller already set is sent twice.
            onRequest { request, _ ->
                paramsProvider.params().forEach { (key, value) -> request.url.parameters.append(key, value) }
                // The three debug slots are read on each request, in order 1, 2, 3, after the
                // provider's params. A slot that holds null adds nothing.
                listOf(DebugKeys.NETWORK_FIELDS_1, DebugKeys.NETWORK_FIELDS_2, DebugKeys.NETWORK_FIELDS_3)
                    .flatMap { debugManager[it].orEmpty() }
                    .forEach { request.url.parameters.append(it.key, it.value) }
            }
        })
    }
}
