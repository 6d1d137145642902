package com.priravik.feature.debugmanager.api

/** One key and value that the debug screen adds to requests or remote config. */
data class DebugField(
    val key: String,
    val value: String
)
