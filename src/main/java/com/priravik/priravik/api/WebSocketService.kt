package com.priravik.priravik.api

import debugmanager.DebugKeys
import debugmanager.DebugManager

import host.HostManager

import log.Logger

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/** The app's socket to the current host; none while the debug screen turns sockets off. */
class WebSocketService(
    private val hostManager: HostManager,
    private val debugManager: DebugManager,
    private val client: OkHttpClient
) {

    private var socket: WebSocket? = null

    /** Closes the open socket, if any, and opens one to the host as it is now. */
    @Synchronized
    fun reconnect() {
        socket?.close(1000, null)
        socket = if (debugManager[DebugKeys.DISABLE_SOCKETS] == true) {
            null
        } else {
            client.newWebSocket(Request.Builder().url(hostManager.host).build(), object : WebSocketListener() {
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    Logger.error(t)
                }
            })
        }
    }
}
