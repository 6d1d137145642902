package repository

import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.status.ServicesDialog
import com.priravik.priravik.struct.status.Status

import model.Trip

/** The current trip: its status, orders and the user's actions on it. */
interface TripRepository {

    /** Keeps the status as the trip's latest, with the price template of its currency. */
    fun updateStatus(status: Status, currencyTemplate: String? = null)

    fun sendReviewAnswer(like: Boolean)

    fun onReviewAnswered()

    fun onCancelClicked(tripId: Long, reasonId: Int, hasServicesDialog: Boolean)

    suspend fun cancelTrip(tripId: Long, state: String?, reason: KeyValue): SuccessMessageResponse?

    fun onServiceClick(dialog: ServicesDialog, tripId: Long, serviceId: Long?)

    suspend fun pay2DriverPaid(tripId: Long): SuccessMessageResponse?

    /** How many route points a trip may have, null when not limited by the backend. */
    fun getPointsLimit(): Int?

    /** Loads the order again (force: even when it is kept). */
    suspend fun reloadOrder(tripId: Long, force: Boolean)

    suspend fun sendReceipt(tripId: Long, email: String): SuccessMessageResponse?

    suspend fun getOrder(tripId: Long): Trip?

    suspend fun setServices(tripId: Long, services: ArrayList<Option>): SuccessMessageResponse?
}
