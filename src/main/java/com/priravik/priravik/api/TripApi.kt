package com.priravik.priravik.api

import com.priravik.priravik.struct.CancelTripPenaltyInfo
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.OrderChanges
import com.priravik.priravik.struct.PriceDetails
import com.priravik.priravik.struct.PriceRequest
import com.priravik.priravik.struct.SpeedUpResponse
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.TariffClass
import com.priravik.priravik.struct.Template
import com.priravik.priravik.struct.Ticket
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.auction.AuctionOffer
import com.priravik.priravik.struct.status.Status

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/** The taxi backend's trip calls. A failed call answers success false with the reason, null when no answer came. */
interface TripApi {

    /** The trip now (null when the backend has none), then each status the backend sets: the live connection. */
    fun trip(tripId: Long): Flow<Status?>

    /** The trip's track order now (null without one), then each change (the car moving...). */
    fun trackOrder(tripId: Long): Flow<TrackOrder?>

    /** Drivers' offers to the user's orders, as the backend last sent them. */
    val offers: StateFlow<List<AuctionOffer>>

    /** The backend's clock in milliseconds. */
    val serverTime: Long

    /** Accepting an offer assigns its driver to the trip. */
    suspend fun acceptOffer(tripId: Long, offerId: String): SuccessMessageResponse?

    suspend fun declineOffer(tripId: Long, offerId: String): SuccessMessageResponse?

    /** Tells the backend which offer the user looks at. */
    fun selectOffer(offerId: String)

    /** Speeds up the driver search of the trip in mode (its code), with the mode's Int value if any. */
    suspend fun speedUpSearch(tripId: Long, mode: String, additionalData: Int?): SuccessMessageResponse?

    /** The speed-up offers for the trip's driver search, null when there are none. */
    suspend fun getSpeedUpSearchDataset(tripId: Long): SpeedUpResponse?

    /** Changes the order's route, options, comment, delivery and payment. */
    suspend fun changeOrder(tripId: Long, changes: OrderChanges): SuccessMessageResponse?

    /** Sets the trip's options (services). */
    suspend fun setServices(tripId: Long, services: List<Option>): SuccessMessageResponse?

    /** Sets the price the user offers for the trip. */
    suspend fun changePrice(tripId: Long, price: String): SuccessMessageResponse?

    /** The trip's price, null when it has none. */
    suspend fun calculatePrice(tripId: Long, request: PriceRequest): PriceDetails?

    /** Cancels the trip for the reason; state is the trip's state as the app saw it. */
    suspend fun cancelTrip(tripId: Long, state: String?, reason: KeyValue): SuccessMessageResponse?

    suspend fun getCancelPenaltyInfo(tripId: Long, penaltyInfoId: String?): CancelTripPenaltyInfo?

    /** The user has paid the driver directly. */
    suspend fun pay2DriverPaid(tripId: Long): SuccessMessageResponse?

    suspend fun sendReceipt(tripId: Long, email: String): SuccessMessageResponse?

    suspend fun sendReview(tripId: Long, close: Boolean): SuccessMessageResponse?

    /** Asks the driver to wait longer. */
    suspend fun addWaitTime(tripId: Long): SuccessMessageResponse?

    /** Asks for a call with the trip's contact (driver, support...) by the method. */
    suspend fun callTo(tripId: Long, typeContact: String, typeMethod: String): SuccessMessageResponse?

    /** Hands the user's message to the trip's driver. */
    suspend fun sendUserData(tripId: Long, message: String): SuccessMessageResponse?

    /** The user's favorites (templates). */
    suspend fun getFavorites(): List<Template>?

    /** Saves a new favorite (no id) or changes the one with the template's id. */
    suspend fun saveFavorite(template: Template): SuccessMessageResponse?

    suspend fun removeFavorites(ids: List<Long>): SuccessMessageResponse?

    suspend fun getOrderTickets(orderId: Long): List<Ticket>?

    /** The subjects (and types) a support ticket can have. */
    suspend fun getTicketSubjects(): List<KeyValue>?

    /** The city's tariffs, null when the backend does not serve the city. */
    suspend fun getTariffs(cityId: Long): List<Tariff>?

    suspend fun getTariffClasses(cityId: Long): List<TariffClass>?
}
