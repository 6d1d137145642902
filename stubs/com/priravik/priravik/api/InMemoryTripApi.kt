/*
 * Stand-in for the taxi backend, which commands drivers and is not rebuilt here. It keeps in memory
 * what earlier calls stored (trips and their statuses, track orders, offers, favorites, tickets,
 * cities and their tariffs, prices, speed-ups, penalties, receipts, reviews, calls, messages) and
 * answers from it. putTrip, putTrackOrder and addOffer are the backend's own changes (an order
 * placed or its status set, the car moving, a driver's offer arriving); the other public
 * collections are its data, to read or fill.
 */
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

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

class InMemoryTripApi : TripApi {

    private val trips = MutableStateFlow<Map<Long, Status>>(emptyMap())
    private val trackOrders = MutableStateFlow<Map<Long, TrackOrder>>(emptyMap())
    private val tripOffers = ConcurrentHashMap<Long, List<AuctionOffer>>()
    private val favorites = ConcurrentHashMap<Long, Template>()
    private val lastId = AtomicLong()

    override val offers = MutableStateFlow<List<AuctionOffer>>(emptyList())
    val tickets = CopyOnWriteArrayList<Ticket>()
    val ticketSubjects = CopyOnWriteArrayList<KeyValue>()
    /** Tariffs and tariff classes by city id. */
    val cities = ConcurrentHashMap<Long, Pair<List<Tariff>, List<TariffClass>>>()
    val speedUps = ConcurrentHashMap<Long, SpeedUpResponse>()
    /** Penalties by penalty info id. */
    val penalties = ConcurrentHashMap<String, CancelTripPenaltyInfo>()
    val prices = ConcurrentHashMap<Long, Double>()
    val cancelReasons = ConcurrentHashMap<Long, KeyValue>()
    /** Receipt e-mail addresses by trip id. */
    val receipts = ConcurrentHashMap<Long, String>()
    /** Reviews by trip id: whether the review closed the trip. */
    val reviews = ConcurrentHashMap<Long, Boolean>()
    val paidToDriver: MutableSet<Long> = ConcurrentHashMap.newKeySet()
    /** How many times each trip's wait time was extended. */
    val waitTimes = ConcurrentHashMap<Long, Int>()
    /** Call requests: trip id, contact, method. */
    val calls = CopyOnWriteArrayList<Triple<Long, String, String>>()
    /** Messages for the drivers: trip id, text. */
    val userMessages = CopyOnWriteArrayList<Pair<Long, String>>()
    @Volatile
    var selectedOfferId: String? = null
        private set

    /** Keeps the trip (a copy) as the backend's, in place of the one with its id. */
    fun putTrip(trip: Status) = trips.update { it + (trip.id to trip.clone()) }

    fun putTrackOrder(tripId: Long, trackOrder: TrackOrder) = trackOrders.update { it + (tripId to trackOrder.copy()) }

    fun addOffer(tripId: Long, offer: AuctionOffer) {
        tripOffers.merge(tripId, listOf(offer)) { old, new -> old + new }
        offers.value = tripOffers.values.flatten()
    }

    override fun trip(tripId: Long): Flow<Status?> = trips.map { it[tripId]?.clone() }.distinctUntilChanged()

    override fun trackOrder(tripId: Long): Flow<TrackOrder?> = trackOrders.map { it[tripId]?.copy() }.distinctUntilChanged()

    override val serverTime: Long
        get() = System.currentTimeMillis()

    override suspend fun acceptOffer(tripId: Long, offerId: String): SuccessMessageResponse {
        if (tripOffers[tripId].orEmpty().none { it.id == offerId }) return failed("No offer $offerId")
        tripOffers.remove(tripId)
        offers.value = tripOffers.values.flatten()
        return onTrip(tripId, "Offer $offerId accepted") { putTrip(it.copy(state = Status.ASSIGNED)) }
    }

    override suspend fun declineOffer(tripId: Long, offerId: String): SuccessMessageResponse {
        val left = tripOffers[tripId].orEmpty().filter { it.id != offerId }
        if (left.size == tripOffers[tripId].orEmpty().size) return failed("No offer $offerId")
        tripOffers[tripId] = left
        offers.value = tripOffers.values.flatten()
        return SuccessMessageResponse(true, "Offer $offerId declined")
    }

    override fun selectOffer(offerId: String) {
        selectedOfferId = offerId
    }

    override suspend fun speedUpSearch(tripId: Long, mode: String, additionalData: Int?) =
        onTrip(tripId, "Search sped up: $mode") {
            putTrip(it.copy(speedUpInfo = listOfNotNull(mode, additionalData).joinToString(":")))
        }

    override suspend fun getSpeedUpSearchDataset(tripId: Long) = speedUps[tripId]?.let { SpeedUpResponse(it.tariffName) }

    override suspend fun changeOrder(tripId: Long, changes: OrderChanges) = onTrip(tripId, "Order $tripId changed") {
        putTrip(it.copy(routePoints = changes.routePoints.toMutableList(), comment = changes.comment,
            deliveryInfo = changes.deliveryInfo, paymentMethodId = changes.paymentMethod?.id ?: it.paymentMethodId,
            paymentMethodCode = changes.paymentMethod?.code ?: it.paymentMethodCode)
            .apply { setOptions(changes.options?.let { options -> ArrayList(options) }) })
    }

    override suspend fun setServices(tripId: Long, services: List<Option>) = onTrip(tripId, "Services of trip $tripId set") {
        putTrip(it.clone().apply { setOptions(ArrayList(services)) })
    }

    override suspend fun changePrice(tripId: Long, price: String): SuccessMessageResponse {
        val value = price.toDoubleOrNull() ?: return failed("Wrong price $price")
        return onTrip(tripId, "Price of trip $tripId is $price") { prices[tripId] = value }
    }

    override suspend fun calculatePrice(tripId: Long, request: PriceRequest) = prices[tripId]?.let { PriceDetails(it) }

    override suspend fun cancelTrip(tripId: Long, state: String?, reason: KeyValue): SuccessMessageResponse {
        val trip = trips.value[tripId]
        if (trip != null && (trip.isFinished || trip.state != state)) return failed("Trip $tripId is ${trip.state}")
        return onTrip(tripId, "Trip $tripId canceled") {
            cancelReasons[tripId] = reason
            putTrip(it.copy(state = Status.CANCELED))
        }
    }

    override suspend fun getCancelPenaltyInfo(tripId: Long, penaltyInfoId: String?) = penaltyInfoId?.let { penalties[it] }

    override suspend fun pay2DriverPaid(tripId: Long) = onTrip(tripId, "Trip $tripId paid to the driver") {
        paidToDriver += tripId
    }

    override suspend fun sendReceipt(tripId: Long, email: String) = onTrip(tripId, "Receipt sent to $email") {
        receipts[tripId] = email
    }

    override suspend fun sendReview(tripId: Long, close: Boolean) = onTrip(tripId, "Review of trip $tripId sent") {
        reviews[tripId] = close
    }

    override suspend fun addWaitTime(tripId: Long) = onTrip(tripId, "Wait time of trip $tripId extended") {
        waitTimes.merge(tripId, 1, Int::plus)
    }

    override suspend fun callTo(tripId: Long, typeContact: String, typeMethod: String) =
        onTrip(tripId, "Call with $typeContact by $typeMethod requested") { calls += Triple(tripId, typeContact, typeMethod) }

    override suspend fun sendUserData(tripId: Long, message: String) = onTrip(tripId, "Message sent") {
        userMessages += tripId to message
    }

    override suspend fun getFavorites() = favorites.values.map { it.copy() }

    override suspend fun saveFavorite(template: Template): SuccessMessageResponse {
        val id = template.id ?: lastId.incrementAndGet()
        favorites[id] = template.copy(id = id)
        return SuccessMessageResponse(true, "Favorite ${template.name ?: id} saved")
    }

    override suspend fun removeFavorites(ids: List<Long>): SuccessMessageResponse {
        val removed = ids.mapNotNull { favorites.remove(it) }
        return if (removed.isEmpty()) failed("No favorites $ids") else SuccessMessageResponse(true, "Favorites removed")
    }

    override suspend fun getOrderTickets(orderId: Long) = tickets.filter { it.orderId == orderId }

    override suspend fun getTicketSubjects() = ticketSubjects.toList()

    override suspend fun getTariffs(cityId: Long) = cities[cityId]?.first

    override suspend fun getTariffClasses(cityId: Long) = cities[cityId]?.second

    /** Runs change on the trip when the backend has it; the answer says done, or that it has no such trip. */
    private inline fun onTrip(tripId: Long, done: String, change: (Status) -> Unit): SuccessMessageResponse {
        val trip = trips.value[tripId] ?: return failed("No trip $tripId")
        change(trip)
        return SuccessMessageResponse(true, done)
    }

    private fun failed(message: String) = SuccessMessageResponse(false, message)
}
