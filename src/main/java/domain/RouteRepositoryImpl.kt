/*
 * Sends trip and order actions to the trip API, asks the trips interactor for kept trips, keeps
 * track orders as one map in the memory cache and keeps trip flags in SharedPreferences. getTrip
 * and loadTrackOrder check what is kept first: getTrip asks the backend only when fallback is
 * true, and loadTrackOrder always falls back to it. Listeners and tracked order ids are concurrent
 * sets held by this instance.
 */
package domain

import android.content.Context
import android.net.ConnectivityManager

import cache.MemoryCache

import com.priravik.priravik.api.TripApi
import com.priravik.priravik.struct.OrderChanges
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.TrackOrder

import interactor.RouteListener
import interactor.TripsInteractorImpl

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

import kotlinx.coroutines.flow.first

import model.Trip

/**
 * The app's [RouteRepository]: trips kept through [TripsInteractorImpl], track orders in the memory
 * cache ("TripDetails"), trip flags in the SharedPreferences "trip_flags" (trip id: its flags).
 */
class RouteRepositoryImpl(
    context: Context,
    private val api: TripApi,
    private val tripsInteractor: TripsInteractorImpl,
    private val memoryCache: MemoryCache
) : RouteRepository {

    private val flags = context.getSharedPreferences("trip_flags", Context.MODE_PRIVATE)
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)
    private val listeners = CopyOnWriteArraySet<RouteListener>()
    private val trackedOrderIds: MutableSet<Long> = ConcurrentHashMap.newKeySet()

    /**
     * Each key is a trip id as saveTripFlag writes it, so "42" becomes 42L.
     */
    override fun getTripIds(): List<Long> = flags.all.keys.map { it.toLong() }

    override suspend fun saveTripFlag(tripId: Long, flag: String) {
        // Adds the flag to the trip's current set, so flags accumulate and a duplicate leaves the
        // set unchanged. A new set is written each time, never the one that getStringSet returned.
        flags.edit().putStringSet("$tripId", flags.getStringSet("$tripId", null).orEmpty() + flag).apply()
    }

    /**
     * Offline means there is no active network at all. It does not check whether the active
     * network reaches the internet.
     */
    override fun isOfflineMode(): Boolean = connectivity.activeNetwork == null

    override suspend fun getTrip(tripId: Long, fallback: Boolean): Trip? =
        tripsInteractor.kept(tripId) ?: if (fallback) requestTrip(tripId) else null

    override suspend fun requestTrip(tripId: Long): Trip? = tripsInteractor.loadTrip(tripId)

    /**
     * Reads, extends and writes the whole map under the cache's lock, so two concurrent saves for
     * different trips keep both entries. A later save for the same trip replaces its entry.
     */
    override suspend fun saveTrackOrder(tripId: Long, trackOrder: TrackOrder) = synchronized(memoryCache) {
        memoryCache.put(MemoryCache.TRIP_DETAILS, trackOrders() + (tripId to trackOrder))
    }

    override suspend fun changeOrder(tripId: Long, changes: OrderChanges): SuccessMessageResponse? = api.changeOrder(tripId, changes)

    /**
     * Makes the same backend call as changeOrder.
     */
    override suspend fun updateOrder(tripId: Long, changes: OrderChanges): SuccessMessageResponse? = changeOrder(tripId, changes)

    override suspend fun sendReview(tripId: Long, close: Boolean): SuccessMessageResponse? = api.sendReview(tripId, close)

    override fun addListener(listener: RouteListener) {
        listeners += listener
    }

    override fun removeListener(listener: RouteListener) {
        listeners -= listener
    }

    override suspend fun addWaitTime(tripId: Long): SuccessMessageResponse? = api.addWaitTime(tripId)

    override suspend fun callTo(tripId: Long, typeContact: String, typeMethod: String): SuccessMessageResponse? =
        api.callTo(tripId, typeContact, typeMethod)

    /**
     * Returns the live set, not a copy, so an id one caller adds is seen by every other caller.
     */
    override fun getTrackedOrderIds(): MutableSet<Long> = trackedOrderIds

    /** The kept track order, else the backend's. */
    override suspend fun loadTrackOrder(tripId: Long): TrackOrder? = trackOrders()[tripId] ?: api.trackOrder(tripId).first()

    /**
     * A null response and a response with success false both give false.
     */
    override suspend fun sendUserData(data: RouteAchieved.UserData): Boolean =
        api.sendUserData(data.tripId, data.message)?.success == true

    /**
     * A missing value, or anything that is not a Map, reads as an empty map. The key and value
     * types are not checked by the cast.
     */
    @Suppress("UNCHECKED_CAST")
    private fun trackOrders(): Map<Long, TrackOrder> = memoryCache.get(MemoryCache.TRIP_DETAILS) as? Map<Long, TrackOrder> ?: emptyMap()
}
