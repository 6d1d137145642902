package interactor

import cache.MemoryCache

import com.priravik.priravik.api.TripApi
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.status.Status

import domain.TripsCallback

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import util.asStatusList

/** The app's [TripsInteractor]: trips come from the backend and are kept in the memory cache ("Trips"). */
class TripsInteractorImpl(private val api: TripApi, private val memoryCache: MemoryCache) : TripsInteractor {

    private val callbacks = CopyOnWriteArraySet<TripsCallback>()
    private val scope = MainScope()
    /** The job that hands each trip's later track orders on. */
    private val tracking = ConcurrentHashMap<Long, Job>()

    override suspend fun loadTrip(tripId: Long): Status? = api.trip(tripId).first()?.also { trip ->
        if (keep(trip)) callbacks.forEach { it.onTripsUpdated(kept().filterNot(Status::isFinished)) }
    }

    override suspend fun loadTrackOrder(tripId: Long, onUpdate: (TrackOrder) -> Unit): TrackOrder? {
        tracking.put(tripId, scope.launch { api.trackOrder(tripId).drop(1).filterNotNull().collect(onUpdate) })?.cancel()
        return api.trackOrder(tripId).first()
    }

    override fun addCallback(callback: TripsCallback) {
        callbacks += callback
    }

    override fun removeCallback(callback: TripsCallback) {
        callbacks -= callback
    }

    /** The kept trips. */
    fun kept(): List<Status> = asStatusList(memoryCache.get(MemoryCache.TRIPS) as? List<*>).orEmpty()

    fun kept(tripId: Long): Status? = kept().find { it.id == tripId }

    /** Keeps the trip in place of the kept one with its id; false when that one is equal. */
    @Synchronized
    fun keep(trip: Status): Boolean {
        val trips = kept()
        if (trip in trips) return false
        memoryCache.put(MemoryCache.TRIPS, trips.filter { it.id != trip.id } + trip)
        return true
    }
}
