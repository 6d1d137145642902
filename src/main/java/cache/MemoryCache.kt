package cache

/** Values the app keeps in memory by key ("Trips": the trip list, "TripDetails": track orders by trip id). */
interface MemoryCache {

    /** The value kept under key, null when none is. */
    fun get(key: String): Any?
}
