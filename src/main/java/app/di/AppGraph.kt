package app.di

import android.content.Context

import com.google.gson.Gson
import com.priravik.priravik.api.ParamsProvider
import com.priravik.priravik.api.PingInterceptor
import com.priravik.priravik.api.PriorityDnsResolver
import com.priravik.tools.remoteconfig.RemoteConfigManager

import data.GsonWrapper

import debugmanager.DebugManager

import logging.NetworkLogger

/**
 * The app's object graph, created once by the Application: each object is made on first use and
 * then shared.
 */
class AppGraph(val context: Context) {

    val debugManager: DebugManager by lazy { DebugManager(context) }

    val remoteConfigManager: RemoteConfigManager by lazy { NetworkModule.provideRemoteConfigManager(debugManager) }

    val networkLogger by lazy { NetworkLogger() }

    val gson by lazy { GsonWrapper(Gson()) }

    val paramsProvider by lazy { ParamsProvider(context) }

    val pingInterceptor by lazy { PingInterceptor() }

    val priorityDnsResolver by lazy { PriorityDnsResolver(context, remoteConfigManager) }

    val commonInterceptor by lazy { NetworkModule.provideCommonInterceptor(context) }

    val okHttpClient by lazy { NetworkModule.provideOkHttpClient(networkLogger, debugManager) }

    val httpClient by lazy {
        NetworkModule.provideHttpClient(
            context, okHttpClient, debugManager, paramsProvider, gson, commonInterceptor, pingInterceptor,
            remoteConfigManager, priorityDnsResolver
        )
    }

    val jsonHttpClient by lazy { NetworkModule.provideJsonHttpClient(gson, okHttpClient) }

    val dohOkHttpClient by lazy {
        NetworkModule.provideDohOkHttpClient(okHttpClient, commonInterceptor, priorityDnsResolver, remoteConfigManager)
    }

    val remoteConfigSource by lazy { NetworkModule.provideRemoteConfigSource(remoteConfigManager) }
}
