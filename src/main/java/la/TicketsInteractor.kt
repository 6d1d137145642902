package la

import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.Ticket

/** Support tickets. */
interface TicketsInteractor {

    /** The tickets about the order, null when unknown. */
    suspend fun getOrderTickets(orderId: Long): List<Ticket>?

    /** The subjects a new ticket can have, null when unknown. */
    suspend fun getTicketSubjects(): List<KeyValue>?
}
