package com.priravik.priravik.api

import com.priravik.priravik.struct.SpeedUpResponse
import com.priravik.priravik.struct.SuccessMessageResponse

/** The taxi backend's trip calls. */
interface TripApi {

    /** Speeds up the driver search of the trip in mode (its code), with the mode's Int value if any. */
    suspend fun speedUpSearch(tripId: Long, mode: String, additionalData: Int?): SuccessMessageResponse?

    /** The speed-up offers for the trip's driver search, null when there are none. */
    suspend fun getSpeedUpSearchDataset(tripId: Long): SpeedUpResponse?
}
