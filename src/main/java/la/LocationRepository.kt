package la

import com.priravik.priravik.struct.KeyValue

/** Data of the user's location (city). */
interface LocationRepository {

    /** The ticket types of the city, null when unknown. */
    suspend fun getTicketTypes(): List<KeyValue>?
}
