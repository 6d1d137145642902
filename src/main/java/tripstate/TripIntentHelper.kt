package tripstate

import android.content.Intent

/** Reads the trip screen's Intent. */
object TripIntentHelper {

    const val EXTRA_TRIP_ID = "tripId"

    /** The trip id the Intent carries, -1 without one. */
    fun getTripId(intent: Intent?): Long = intent?.getLongExtra(EXTRA_TRIP_ID, -1L) ?: -1L
}
