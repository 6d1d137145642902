package com.priravik.priravik.api

import android.content.Context
import android.os.Build

/** The query parameters that the app sends with each API request. */
class ParamsProvider(private val context: Context) {

    fun params(): Map<String, String> = mapOf(
        "platform" to "android",
        "os_version" to Build.VERSION.RELEASE,
        "app_version" to context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    )
}
