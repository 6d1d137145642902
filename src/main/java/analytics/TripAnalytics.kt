package analytics

import com.priravik.data.repository.payment.api.PaymentMethod
import com.priravik.priravik.struct.Tariff

/** Events of the trip screen. */
interface TripAnalytics {

    fun onAcceptOffer(sizeAuction: Int)

    fun onDeclineOffer(sizeAuction: Int)

    fun onCancelTrip(settingsEnabled: Boolean, sizeAuction: Int, speedUp: Boolean)

    fun onCancelTripResult(success: Boolean, status: Long, sizeAuction: Int, speedUp: Boolean)

    fun onCancelTripError()

    fun onConfirmPayment(paymentMethod: PaymentMethod?, tariff: Tariff?, isCheckSelected: Boolean)

    fun onPay2DriverPaid()
}
