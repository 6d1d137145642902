package domain

import model.Trip

/** Told when the user's list of trips changes. */
interface TripsCallback {

    /** actives: the trips still going on, null when unknown. */
    fun onTripsUpdated(actives: List<Trip>?)
}
