package com.priravik.priravik.struct.status

/** A service the trip offers (or a dialog about it): its kind and its service code. */
data class ServicesDialog(val type: String?, val code: String)
