package app.di

import android.content.Context

import com.priravik.tools.remoteconfig.RemoteConfigManager

import debugmanager.DebugManager

import remoteconfig.RemoteConfigManagerImpl

/**
 * The app's object graph, created once by the Application: each object is made on first use and
 * then shared.
 */
class AppGraph(val context: Context) {

    val debugManager: DebugManager by lazy { DebugManager(context) }

    val remoteConfigManager: RemoteConfigManager by lazy { RemoteConfigManagerImpl(debugManager) }
}
