/*
 * Turns each trip-screen callback into exactly one named event sent through Analytics, passing its
 * arguments as a map keyed by snake_case names; the cancel-error and pay-to-driver events carry no
 * parameters.
 */
package analytics

import com.priravik.data.repository.payment.api.PaymentMethod
import com.priravik.priravik.struct.Tariff

import metrics.Analytics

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

class TripAnalyticsImpl(private val analytics: Analytics) : TripAnalytics {

    override fun onAcceptOffer(sizeAuction: Int) {
        analytics.logEvent("trip_accept_offer", mapOf("size_auction" to sizeAuction))
    }

    override fun onDeclineOffer(sizeAuction: Int) {
        analytics.logEvent("trip_decline_offer", mapOf("size_auction" to sizeAuction))
    }

    override fun onCancelTrip(settingsEnabled: Boolean, sizeAuction: Int, speedUp: Boolean) {
        analytics.logEvent(
            "trip_cancel",
            mapOf("settings_enabled" to settingsEnabled, "size_auction" to sizeAuction, "speed_up" to speedUp)
        )
    }

    /**
     * Reports a cancel's outcome with the same size_auction and speed_up keys as trip_cancel, plus
     * the success flag and the status code passed on unchanged.
     */
    override fun onCancelTripResult(success: Boolean, status: Long, sizeAuction: Int, speedUp: Boolean) {
        analytics.logEvent(
            "trip_cancel_result",
            mapOf("success" to success, "status" to status, "size_auction" to sizeAuction, "speed_up" to speedUp)
        )
    }

    override fun onCancelTripError() {
        analytics.logEvent("trip_cancel_error")
    }

    /**
     * The method and tariff objects themselves go into the map, and either value is null there
     * when the caller has none.
     */
    override fun onConfirmPayment(paymentMethod: PaymentMethod?, tariff: Tariff?, isCheckSelected: Boolean) {
        analytics.logEvent(
            "trip_confirm_payment",
            mapOf("payment_method" to paymentMethod, "tariff" to tariff, "check_selected" to isCheckSelected)
        )
    }

    override fun onPay2DriverPaid() {
        analytics.logEvent("trip_pay2driver_paid")
    }
}
