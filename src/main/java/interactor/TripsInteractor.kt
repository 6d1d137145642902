package interactor

import com.priravik.priravik.struct.TrackOrder

import domain.TripsCallback

import model.Trip

/** The user's trips. */
interface TripsInteractor {

    /** Loads the trip from the backend and keeps it. */
    suspend fun loadTrip(tripId: Long): Trip?

    /** Loads the trip's track order; onUpdate gets each later track order of the trip. */
    suspend fun loadTrackOrder(tripId: Long, onUpdate: (TrackOrder) -> Unit): TrackOrder?

    /** The callback is told each time a loaded trip changes the kept list. */
    fun addCallback(callback: TripsCallback)

    fun removeCallback(callback: TripsCallback)
}
