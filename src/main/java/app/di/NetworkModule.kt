/*
 * Assembles the HTTP stack: provideOkHttpClient builds the base OkHttpClient with logging, and the
 * other clients are built from that base. provideDohOkHttpClient copies it with a ping interval,
 * the common interceptor and DNS over HTTPS shaped by remote config, while provideHttpClient and
 * provideJsonHttpClient wrap it in Ktor clients on the OkHttp engine. The base client,
 * CommonInterceptor and RemoteConfigManager must exist before the clients that take them.
 */
package app.di

import android.content.Context

import com.priravik.priravik.api.CommonInterceptor
import com.priravik.priravik.api.ParamsProvider
import com.priravik.priravik.api.PingInterceptor
import com.priravik.priravik.api.PriorityDnsResolver
import com.priravik.tools.remoteconfig.RemoteConfigManager

import config.RemoteConfigSource

import data.GsonWrapper

import debugmanager.DebugManager

import http.provideDns
import http.setupNetworkLogging

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp

import java.util.concurrent.TimeUnit

import logging.NetworkLogger

import okhttp3.OkHttpClient
import okhttp3.doh.PublicDohMultiply

import remote.RemoteConfigProvider

import remoteconfig.RemoteConfigManagerImpl

/**
 * Stateless; each provider builds a new object per call.
 */
object NetworkModule {
    
    /** Провайдит HttpClient */
    fun provideHttpClient(
        context: Context,
        baseOkHttp: OkHttpClient,
        debugManager: DebugManager,
        paramsProvider: ParamsProvider,
        gson: GsonWrapper,
        commonInterceptor: CommonInterceptor,
        pingInterceptor: PingInterceptor,
        remoteConfigManager: RemoteConfigManager,
        priorityDnsResolver: PriorityDnsResolver
    ): HttpClient {
        // ClientConfig receives the nine dependencies in a different order from this parameter
        // list, so edits must keep its positional order.
        return HttpClient(
            OkHttp, 
            ClientConfig(
                baseOkHttp, 
                context, 
                priorityDnsResolver, 
                remoteConfigManager, 
                debugManager, 
                paramsProvider, 
                pingInterceptor, 
                commonInterceptor, 
                gson
            )
        )
    }
    
    /** Провайдит OkHttpClient */
    fun provideOkHttpClient(networkLogger: NetworkLogger, debugManager: DebugManager): OkHttpClient {
        // Logging is set up on a fresh builder according to debugManager.
        return setupNetworkLogging(OkHttpClient.Builder(), networkLogger, debugManager).build()
    }
    
    /** Провайдит DohOkHttpClient */
    fun provideDohOkHttpClient(
        baseOkHttp: OkHttpClient,
        commonInterceptor: CommonInterceptor,
        priorityDnsResolver: PriorityDnsResolver,
        remoteConfigManager: RemoteConfigManager
    ): OkHttpClient {
        // The DoH resolver makes its lookups with the base client; provideDns combines it with
        // remote config.
        val multiply = provideDns(
            PublicDohMultiply(baseOkHttp, priorityDnsResolver),
            remoteConfigManager
        )
        // newBuilder keeps the base client's settings and adds a ten-second ping interval.
        return baseOkHttp.newBuilder()
            .pingInterval(10L, TimeUnit.SECONDS)
            .addInterceptor(commonInterceptor)
            .dns(DohDns(multiply))
            .build()
    }
    
    /** Провайдит RemoteConfigManager */
    fun provideRemoteConfigManager(debugManager: DebugManager): RemoteConfigManager {
        return RemoteConfigManagerImpl(debugManager)
    }
    
    /** Провайдит RemoteConfigSource */
    fun provideRemoteConfigSource(remoteConfigManager: RemoteConfigManager): RemoteConfigSource {
        return RemoteConfigSource(RemoteConfigProvider(remoteConfigManager))
    }
    
    /** Провайдит JsonHttpClient */
    fun provideJsonHttpClient(gson: GsonWrapper, baseOkHttp: OkHttpClient): HttpClient {
        // Uses only the base client and gson, none of the interceptors or DNS resolver that
        // provideHttpClient gets.
        return HttpClient(OkHttp, JsonClientConfig(baseOkHttp, gson))
    }
    
    /** Провайдит CommonInterceptor */
    fun provideCommonInterceptor(context: Context): CommonInterceptor {
        // Both flags are true for every client using it.
        return CommonInterceptor(
            context,
            true,
            true
        )
    }
}
