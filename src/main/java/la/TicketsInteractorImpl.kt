package la

import com.priravik.priravik.api.TripApi
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.Ticket

/** The app's [TicketsInteractor]: tickets and their subjects come from the backend. */
class TicketsInteractorImpl(private val api: TripApi) : TicketsInteractor {

    override suspend fun getOrderTickets(orderId: Long): List<Ticket>? = api.getOrderTickets(orderId)

    override suspend fun getTicketSubjects(): List<KeyValue>? = api.getTicketSubjects()
}
