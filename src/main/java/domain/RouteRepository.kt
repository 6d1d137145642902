package domain

import com.priravik.priravik.struct.OrderChanges
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.TrackOrder

import interactor.RouteListener

import model.Trip

/** Trips and their routes on the backend, and what the app keeps about them. */
interface RouteRepository {

    /** The ids of the trips that have a saved flag. */
    fun getTripIds(): List<Long>

    suspend fun saveTripFlag(tripId: Long, flag: String)

    fun isOfflineMode(): Boolean

    /** The trip, from what is kept unless fallback asks the backend when nothing is. */
    suspend fun getTrip(tripId: Long, fallback: Boolean): Trip?

    /** The trip as the backend has it now. */
    suspend fun requestTrip(tripId: Long): Trip?

    suspend fun saveTrackOrder(tripId: Long, trackOrder: TrackOrder)

    suspend fun changeOrder(tripId: Long, changes: OrderChanges): SuccessMessageResponse?

    suspend fun updateOrder(tripId: Long, changes: OrderChanges): SuccessMessageResponse?

    /** Sends the trip's review; close also closes the trip. */
    suspend fun sendReview(tripId: Long, close: Boolean): SuccessMessageResponse?

    fun addListener(listener: RouteListener)

    fun removeListener(listener: RouteListener)

    suspend fun addWaitTime(tripId: Long): SuccessMessageResponse?

    /** Asks for a call with the trip's contact (driver, support...) by the method. */
    suspend fun callTo(tripId: Long, typeContact: String, typeMethod: String): SuccessMessageResponse?

    /** The ids of the orders being tracked; callers add to it. */
    fun getTrackedOrderIds(): MutableSet<Long>

    suspend fun loadTrackOrder(tripId: Long): TrackOrder?

    /** Sends what the user tells the driver; true when it was sent. */
    suspend fun sendUserData(data: RouteAchieved.UserData): Boolean
}
