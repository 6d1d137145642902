package com.priravik.priravik.struct

import android.location.Location

import java.io.Serializable

/** A point of a trip's route: address, place, meet point, and whether the trip has passed it. */
data class RoutePointResponse(
    val address: String? = null,
    @Transient val location: Location? = null,
    var meetPoint: String? = null,
    val isPassed: Boolean = false
) : Serializable
