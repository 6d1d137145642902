package la

import com.priravik.priravik.struct.KeyValue

/** The app's [LocationRepository]: the ticket types are the ticket subjects the backend gives. */
class LocationRepositoryImpl(private val ticketsInteractor: TicketsInteractor) : LocationRepository {

    override suspend fun getTicketTypes(): List<KeyValue>? = ticketsInteractor.getTicketSubjects()
}
