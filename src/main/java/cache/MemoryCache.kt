package cache

import java.util.concurrent.ConcurrentHashMap

/** Values the app keeps in memory by key ("Trips": the trip list, "TripDetails": track orders by trip id). */
interface MemoryCache {

    /** The value kept under key, null when none is. */
    fun get(key: String): Any?

    /** Keeps value under key; null drops the key. */
    fun put(key: String, value: Any?)

    companion object {
        const val TRIPS = "Trips"
        const val TRIP_DETAILS = "TripDetails"
    }
}

class MemoryCacheImpl : MemoryCache {

    private val values = ConcurrentHashMap<String, Any>()

    override fun get(key: String): Any? = values[key]

    override fun put(key: String, value: Any?) {
        if (value == null) values.remove(key) else values[key] = value
    }
}
