package analytics

import com.priravik.data.repository.payment.api.PaymentMethod
import com.priravik.priravik.struct.Tariff

/** Analytics events of the trip screen. */
interface TripAnalytics {

    fun onAcceptOffer(sizeAuction: Int)

    fun onDeclineOffer(sizeAuction: Int)

    fun onCancelTrip(autoSearchEnabled: Boolean, sizeAuction: Int, speedUp: Boolean)

    fun onCancelTripResult(success: Boolean, status: Long, sizeAuction: Int, speedUp: Boolean)

    fun onCancelTripError()

    fun onPay2DriverPaid()

    fun onConfirmPayment(paymentMethod: PaymentMethod?, tariff: Tariff?, isCheckSelected: Boolean)
}
