package app.di

import android.content.Context

import com.priravik.base.R
import com.priravik.priravik.api.WebSocketService
import com.priravik.tools.remoteconfig.RemoteConfigManager

import datasource.LocalDataSource

import debugmanager.DebugManager

import host.HostManager

import okhttp3.OkHttpClient

import remoteconfig.RemoteConfigManagerImpl

/**
 * The app's object graph, created once by the Application: each object is made on first use and
 * then shared.
 */
class AppGraph(val context: Context) {

    val debugManager: DebugManager by lazy { DebugManager(context) }

    val remoteConfigManager: RemoteConfigManager by lazy { RemoteConfigManagerImpl(debugManager) }

    val hostManager: HostManager by lazy { HostManager(debugManager, context.getString(R.string.default_host)) }

    val webSocketService: WebSocketService by lazy { WebSocketService(hostManager, debugManager, OkHttpClient()) }

    val localDataSource: LocalDataSource by lazy { LocalDataSource(context) }
}
