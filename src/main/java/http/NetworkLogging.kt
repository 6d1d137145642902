package http

import debugmanager.DebugKeys
import debugmanager.DebugManager

import logging.NetworkLogger

import okhttp3.OkHttpClient

/** Has [networkLogger] record what goes on the wire while the debug screen's request logging is on. */
fun setupNetworkLogging(
    builder: OkHttpClient.Builder,
    networkLogger: NetworkLogger,
    debugManager: DebugManager
): OkHttpClient.Builder = builder.addNetworkInterceptor { chain ->
    val response = chain.proceed(chain.request())
    if (debugManager[DebugKeys.LOGGING_REQUESTS_ENABLED] == true) {
        networkLogger.log(chain.request(), response)
    }
    response
}
