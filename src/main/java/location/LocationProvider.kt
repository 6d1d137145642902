package location

import android.location.Location

/** The device's location. */
interface LocationProvider {

    /** The last known location, null without a fix. */
    suspend fun getLocation(): Location?

    /** Why the location can't be had (switched off, no permission...), null when it can. */
    fun getGeolocationStatus(): String?
}
