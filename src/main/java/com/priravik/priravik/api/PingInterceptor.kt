package com.priravik.priravik.api

import okhttp3.Interceptor
import okhttp3.Response

/** Measures how long the server takes to answer: [lastPingMillis] is the latest, -1 before any answer. */
class PingInterceptor : Interceptor {

    @Volatile
    var lastPingMillis = -1L
        private set

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        lastPingMillis = response.receivedResponseAtMillis - response.sentRequestAtMillis
        return response
    }
}
