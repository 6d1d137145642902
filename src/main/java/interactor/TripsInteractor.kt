package interactor

import com.priravik.priravik.struct.TrackOrder

import model.Trip

/** The user's trips. */
interface TripsInteractor {

    suspend fun loadTrip(tripId: Long): Trip?

    /** Loads the trip's track order; onUpdate gets each later track order of the trip. */
    suspend fun loadTrackOrder(tripId: Long, onUpdate: (TrackOrder) -> Unit): TrackOrder?
}
