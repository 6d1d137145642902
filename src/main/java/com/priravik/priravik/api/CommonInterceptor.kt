/*
 * Rebuilds each request with optional headers. header replaces any value already set under the
 * same name.
 */
package com.priravik.priravik.api

import android.content.Context
import android.os.Build

import com.priravik.base.R

import java.util.Locale

import okhttp3.Interceptor
import okhttp3.Response

/** Adds the app's common request data: the User-Agent and the Accept-Language headers, each when its flag is on. */
class CommonInterceptor(
    private val context: Context,
    private val addUserAgent: Boolean,
    private val addLanguage: Boolean
) : Interceptor {

    /**
     * Lazy, so the package info is read once, on the first request that needs it. For example, app
     * name A, version 3.1 and release 13 give "A/3.1 (Android 13)".
     */
    private val userAgent by lazy {
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        "${context.getString(R.string.app_name)}/$version (Android ${Build.VERSION.RELEASE})"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
        if (addUserAgent) {
            request.header("User-Agent", userAgent)
        }
        if (addLanguage) {
            // Read on each request, so a change of locale applies from the next request on, for
            // example "en-US".
            request.header("Accept-Language", Locale.getDefault().toLanguageTag())
        }
        return chain.proceed(request.build())
    }
}
