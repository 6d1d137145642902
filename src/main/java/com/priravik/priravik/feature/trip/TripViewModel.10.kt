/*
 * View model for a trip in progress that turns screen actions into coroutine calls to a trip
 * repository and exposes the results as LiveData streams. Most actions start from the current
 * status returned by getStatus. They either edit a clone of it and write it back with updateStatus
 * or saveOrderFrom, or send its id to a repository call and then ask for a reload. The many
 * private stream fields are only read through the getter methods and properties. It also acts as
 * an auction, status and trip observer: clearAuctionOffers republishes the interactor's current
 * offers.
 */
package com.priravik.priravik.feature.trip

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.b0_2
import chat.ChatInfo
import com.priravik.priravik.api.TripApi
import com.priravik.priravik.feature.core.BaseViewModel
import com.priravik.priravik.struct.CancelTripPenaltyInfo
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.PriceDetails
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.Ticket
import com.priravik.priravik.struct.auction.AuctionOffer
import com.priravik.priravik.struct.status.Status
import config.AppConfig
import interactor.AuctionInteractor
import interactor.AuctionObserver
import interactor.FavoritesInteractor
import interactor.PaymentRepository
import interactor.ProfileRepository
import interactor.TariffDetailsRepository
import interactor.TariffRepository
import interactor.TripObserver
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import listener.StatusListener
import livedata.SingleLiveEvent
import location.LocationProvider
import prefs.Preferences
import repository.OrderRepository
import ri.b1_2

class TripViewModel(
        private val api: TripApi,
        private val orderRepository: OrderRepository,
        private val profileRepository: ProfileRepository,
        private val tariffRepository: TariffRepository,
        private val favoritesInteractor: FavoritesInteractor,
        private val tariffRepository2: TariffDetailsRepository,
        private val auctionInteractor: AuctionInteractor,
        private val paymentRepository: PaymentRepository,
        private val preferences: Preferences,
        private val locationProvider: LocationProvider,
        private val config: AppConfig) : BaseViewModel(), AuctionObserver, StatusListener, TripObserver {

    private var cachedOrderId: Long? = null

    /**
     * saveDriverLocation writes this on the calling thread before it launches its coroutine, so
     * the field is volatile to keep that write visible to other threads.
     */
    @Volatile
    private var driverBearing: Double? = null

    private val progressData: LiveData<Boolean>

    private val closeEvent: SingleLiveEvent<Boolean>

    private val cancelResult: LiveData<Triple<Long, String, Boolean>>

    private val updateEvent: LiveData<Unit>

    private val buttonVisible: LiveData<Boolean>

    private val cancelPenalty: SingleLiveEvent<CancelTripPenaltyInfo>

    private val closeTripEvent: SingleLiveEvent<Unit>

    private val ticketData: LiveData<Ticket>

    private val tripId: LiveData<Long>

    private val errorData: LiveData<Exception>

    private val alertData: LiveData<Pair<String, String>>

    private val statusState: b0_2<Status>

    private val status: LiveData<Status>

    private val auctionOffers: b0_2<List<AuctionOffer>>

    private val priceDetails: LiveData<PriceDetails>

    private val addressStateLive: b0_2<Pair<Boolean, Boolean>>

    private val addressState: LiveData<Pair<Boolean, Boolean>>

    private val chatEvent: SingleLiveEvent<ChatInfo>

    private val calculatingEvent: SingleLiveEvent<Boolean>

    private val etaData: LiveData<Pair<Long, Boolean>>

    private val callEvent: SingleLiveEvent<Triple<Long, String, String>>

    private val driverLocationState: b0_2<Location>

    private val distanceData: LiveData<Pair<Int, Float>>

    fun saveDestAddress(destination: RoutePointResponse?) {
        if (destination == null) return
        // If any step in the block throws, this handler passes false to tripProgressState, so a
        // failed save does not leave the last value at true.
        launch(b1_2.b() + CoroutineExceptionHandler { _, _ ->
            tripProgressState.n(false)
        }) {
            // Edits are made on a clone rather than on the status object that getStatus returns.
            val newStatus = getStatus().clone()
            tripProgressState.n(true)
            // The destination is the second route point: replace it or append it
            if (newStatus.routePoints.size > 1) {
                newStatus.routePoints[1] = destination
            } else {
                // With only a pickup point, the list grows from one entry to two. With an empty
                // list, the destination lands at index 0 instead.
                newStatus.routePoints.add(destination)
            }
            val currencyTemplate = analytics2.getCurrencyTemplate(newStatus.currency)
            // The order of these steps matters. The status is stored with the currency template
            // for its currency, then saved as an order, then reloaded by id with true, and finally
            // a reload is requested with false.
            tripRepository.updateStatus(newStatus, currencyTemplate)
            saveOrderFrom(newStatus)
            tripRepository.reloadOrder(newStatus.id, true)
            requestReload(false)
            // This is reached only on success. The failure path resets the flag in the exception
            // handler.
            tripProgressState.n(false)
        }
    }

    fun getAlertData(): LiveData<Pair<String, String>> = alertData

    fun getCancelResult(): LiveData<Triple<Long, String, Boolean>> = cancelResult

    fun saveDriverLocation(driverLocation: Location) {
        // The bearing is stored before the coroutine runs, so it is kept even when no tracked
        // order is found.
        driverBearing = driverLocation.bearing.toDouble()
        launch {
            val order = loadTrackOrder()
            // When there is no tracked order, the location is dropped and nothing is saved.
            if (order != null) {
                order.latitude = driverLocation.latitude
                order.longitude = driverLocation.longitude
                order.bearing = driverLocation.bearing
                saveDetailsFrom(order)
            }
        }
    }

    fun getTripIdData(): LiveData<Long> = tripId

    fun getTicketData(): LiveData<Ticket> = ticketData

    fun sendReceipt(email: String) {
        launch {
            val response = tripRepository.sendReceipt(getStatus().id, email)
            // A missing profile counts as a blank email, so the second value of the pair is true.
            val profileEmail = locationTracker.profile?.email
            tripMessageState.n(response to profileEmail.isNullOrBlank())
        }
    }

    override fun clearAuctionOffers() {
        // This does not empty the list itself. It republishes whatever getOffers returns at the
        // time of the call.
        auctionOffers.n(auctionInteractor.getOffers())
    }

    val priceDetailsLiveData: LiveData<PriceDetails>
        get() = priceDetails

    fun setMeetPoint(index: Int, meetPoint: String) {
        launch {
            val order = tripRepository.getOrder(getStatus().id)
            if (order != null) {
                // The safe cast yields null for orders that are not a Status, and those orders are
                // skipped. An index outside the route points sets no meet point, but the clone is
                // still saved.
                val status = runCatching { order as? Status }.getOrNull()
                if (status != null) {
                    val newStatus = status.clone()
                    newStatus.routePoints.getOrNull(index)?.meetPoint = meetPoint
                    saveOrderFrom(newStatus)
                }
            }
        }
    }

    val buttonLive: LiveData<Boolean>
        get() = buttonVisible

    fun setServices(services: List<Option>) {
        launch {
            tripProgressState.n(true)
            // The services are copied into a new ArrayList before they are handed to the
            // repository.
            val resp = tripRepository.setServices(getStatus().id, ArrayList(services))
            // A null response reports an error with a null value and skips the reload. The
            // progress flag is set to false after either branch.
            if (resp != null) {
                toastMessageEvent.n(resp.message)
                requestReload(true)
            } else errorEvents.n(null)
            tripProgressState.n(false)
        }
    }

    companion object
}
