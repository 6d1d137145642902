/*
 * Holds the state of one trip screen and feeds it to the UI through LiveData streams: plain
 * MutableLiveData for lasting state and SingleLiveEvent for one-time events. The current `status`
 * is shared by several helpers and has to be assigned before any of them runs, or the lateinit
 * read throws. The remaining distance and arrival time come from the device location, the encoded
 * route in the current `order` value and the backend's own figures. The backend figures serve both
 * as a fallback and as upper bounds. Every `.value` write here is a LiveData setValue, which must
 * run on the main thread.
 */
package com.priravik.priravik.feature.trip

import actions.TripActionsListener
import address.AddressRepository
import analytics.Analytics
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priravik.priravik.api.TripApi
import com.priravik.priravik.feature.core.BaseViewModel
import com.priravik.priravik.struct.CancelTripPenaltyInfo
import com.priravik.priravik.struct.City
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.PriceDetails
import com.priravik.priravik.struct.SuccessDoubleMessageResponse
import com.priravik.priravik.struct.Ticket
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.auction.AuctionOffer
import com.priravik.priravik.struct.status.ServicesDialog
import com.priravik.priravik.struct.status.Status
import geo.DistanceCalculator
import interactors.AuctionInteractor
import interactors.AuthInteractor
import interactors.CalculateInteractor
import interactors.FavoritesInteractor
import interactors.LocationRepository
import interactors.RouteRepository
import interactors.TariffInteractor
import interactors.TariffRepository
import interactors.TripEventsListener
import interactors.TripStatusListener
import kotlinx.coroutines.Job
import livedata.SingleLiveEvent
import location.LocationProvider
import logging.Logger
import polyline.PolylineDecoder
import prefs.Preferences
import repository.TripRepository
import services.ServiceAction
import tripstate.CancelPenaltyState
import tripstate.CancelTripState
import tripstate.OffersState

class TripViewModel(
    private val api: TripApi,
    private val tripRepository: TripRepository,
    private val calculateInteractor: CalculateInteractor,
    private val routeRepository: RouteRepository,
    private val tariffRepository: TariffRepository,
    private val favoritesInteractor: FavoritesInteractor,
    private val tariffInteractor: TariffInteractor,
    private val authInteractor: AuthInteractor,
    private val locationRepository: LocationRepository,
    private val auctionInteractor: AuctionInteractor,
    private val locationProvider: LocationProvider,
    private val analytics: Analytics,
    private val addressRepository: AddressRepository,
    private val preferences: Preferences,
    private val city: City?
) : BaseViewModel(), TripEventsListener, TripActionsListener, TripStatusListener {

    companion object

    /**
     * Assigned outside the constructor. Reading it first throws
     * UninitializedPropertyAccessException, and that includes every use of `status.id` below.
     */
    private lateinit var status: Status
    private var tripId: Long = 0L
    @Volatile private var cachedPrice: Double? = null

    /**
     * A private mutable holder paired with a read-only public view, so only this class can change
     * the value.
     */
    private val loading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = loading

    private val isLoading_state = MutableLiveData(false)

    private val buttonVisibleLiveData = MutableLiveData(true)
    val buttonVisible: LiveData<Boolean> = buttonVisibleLiveData

    private val updateEvents = MutableLiveData<Unit>()

    private val cancelTripTrigger = MutableLiveData<CancelTripState>()
    val cancelTripState: LiveData<CancelTripState> = cancelTripTrigger

    /**
     * `withLikes` picks which single list is checked: likes when true, dislikes when false. A
     * missing user or a null list counts as empty. For example, with no signed-in user and
     * withLikes=true, `likes` is null and the result is true.
     */
    private fun isAnyListEmpty(withLikes: Boolean): Boolean {
        val likes = authInteractor.user?.likes
        val dislikes = authInteractor.user?.dislikes
        val isLikesEmpty = withLikes && likes.isNullOrEmpty()
        val isDislikesEmpty = !withLikes && dislikes.isNullOrEmpty()
        return isLikesEmpty || isDislikesEmpty
    }

    /**
     * When either of these jobs is still active, updateCancelTripDialog holds back the extend-wait
     * dialog.
     */
    private var cancelDialogJob: Job? = null
    private var cancelJob: Job? = null

    private val extendDialogShown = SingleLiveEvent<Boolean>()

    private val tripRequestEvents = SingleLiveEvent<Triple<Long, String, Boolean>>()
    private val distanceEvents = SingleLiveEvent<Triple<Long, Boolean, Boolean>>()
    private val extendEvents = SingleLiveEvent<Unit>()
    private val dialogState = MutableLiveData<Pair<SuccessDoubleMessageResponse, Boolean>>()
    private val cancelPenaltyState = SingleLiveEvent<CancelPenaltyState>()
    val cancelPenalty: LiveData<CancelPenaltyState> = cancelPenaltyState
    private val cancelPenaltyInfo = SingleLiveEvent<CancelTripPenaltyInfo>()
    private val offers: LiveData<OffersState> = MutableLiveData()
    private val servicesDialogs: LiveData<List<ServicesDialog>> = MutableLiveData()
    private val ticketResultEvents = SingleLiveEvent<Ticket>()
    private val cancelTypeSelected = SingleLiveEvent<Pair<Long, KeyValue>>()
    private val messageLoading = SingleLiveEvent<Long>()
    val messageLoadingEvents: LiveData<Long> = messageLoading
    private val errorEvents = SingleLiveEvent<Exception>()
    private val errorLiveData: LiveData<Exception> = errorEvents

    private val _order = MutableLiveData<TrackOrder>()
    val order: LiveData<TrackOrder> = _order

    val alertData: LiveData<Pair<String, String>> = SingleLiveEvent()

    val receiptResult: LiveData<Status> = SingleLiveEvent()

    private val auctionOffers: LiveData<List<AuctionOffer>> = SingleLiveEvent()

    private val priceDetails = MutableLiveData<PriceDetails>()

    private val message = MutableLiveData<String>()
    val messageText: LiveData<String> = message

    private val finishEvents = SingleLiveEvent<Unit>()
    val finish: LiveData<Unit> = finishEvents

    private val addressState = MutableLiveData(Pair(false, false))
    val addressButtons: LiveData<Pair<Boolean, Boolean>> = addressState
    private val addressEvents = SingleLiveEvent<Pair<String, String>>()
    val addressMessages: LiveData<Pair<String, String>> = addressEvents

    private val etaState = SingleLiveEvent<Pair<Long, Boolean>>()
    val etaEvents: LiveData<Pair<Long, Boolean>> = etaState

    private val locationState = MutableLiveData<Location>()
    val distance = MutableLiveData<Pair<Int, Float>>()

    /**
     * True when the trip ids stored by routeRepository include the current status id.
     */
    private fun isWaitTimeSeen(): Boolean {
        return routeRepository.getTripIds().contains(status.id)
    }

    /**
     * Emits true only when the wait-time action exists, reports itself available, and neither
     * cancel job is active. Every other case emits false, including a null action. Before true is
     * emitted, a flag is saved under the current trip id.
     */
    private suspend fun updateCancelTripDialog(waitTimeAction: ServiceAction.WaitTimeAction?) {
        if (waitTimeAction?.isAvailable == true) {
            if (cancelDialogJob?.isActive == true) {
                extendDialogShown.value = false
            } else if (cancelJob?.isActive == true) {
                extendDialogShown.value = false
            } else {
                routeRepository.saveTripFlag(status.id, "ExtendWaitTime_dialog_showed")
                extendDialogShown.value = true
            }
        } else {
            extendDialogShown.value = false
        }
    }

    private suspend fun updateRemainingDistanceAndTta() {
        Logger.log("updateRemainingDistanceAndTta tick")
        val location = locationProvider.getLocation()
        val tta = status.tta ?: 0
        val geolocationStatus = locationProvider.getGeolocationStatus()

        // If there is any geolocation status, no location fix, or a TTA of 0 (null also becomes
        // 0), the backend's TTA and remaining distance are published unchanged. A null distance is
        // published as 0.
        if (geolocationStatus != null || location == null || tta == 0) {
            Logger.log("updateRemainingDistanceAndTta no geo or invalid TTA from backend")
            distance.value = Pair(status.tta ?: 0, status.remainingDistance ?: 0.0f)
            return
        }

        val repoTrip = addressRepository.invoke(status.id)

        // Worked example: tta=10 and a first value of 3 gives 10 - 1.0 = 9. A first value of 60
        // gives 10 - 20 = -10, which is lifted to 1. Because the result is capped at tta, a
        // negative value can never raise the estimate, and toInt() truncates toward zero.
        val invertedIndex = repoTrip.first
        // each unit of the returned value takes a third of a minute off the backend TTA
        val calculatedTta = (tta - invertedIndex.toInt() * 0.33333334f).toInt().coerceAtMost(tta).coerceAtLeast(1)
        // Null until an order has been posted to `_order`. In that case, or when the route is
        // blank, the backend distance is used.
        val polyline = order.value?.polyline

        // The summed route length is raised to at least 100, divided by 1000, and then capped at
        // the backend's remaining distance. For example, 2500 becomes 2.5, and with a backend
        // value of 2.0 the result is 2.0. A null backend value caps the result to 0.
        val remainingDistance = if (polyline.isNullOrBlank()) {
            status.remainingDistance ?: 0.0f
        } else {
            val points = PolylineDecoder.decode(polyline)
            // Finds the point on the route closest to the device and the index of the route vertex
            // the remaining length is counted from.
            val (nearestPoint, _, nearestPointIdx) = DistanceCalculator.findNearestPoint(location, points)

            // Starts with the gap from that nearest point to its vertex, then adds each segment
            // from the vertex to the final route point.
            var currentDistance = DistanceCalculator.distanceBetween(nearestPoint, points[nearestPointIdx])

            if (nearestPointIdx < points.lastIndex) {
                for (i in nearestPointIdx until points.lastIndex) {
                    currentDistance += DistanceCalculator.distanceBetween(points[i], points[i + 1])
                }
            }

            (currentDistance.coerceAtLeast(100.0f) / 1000.0f).coerceAtMost(status.remainingDistance ?: 0.0f)
        }

        Logger.log("TTA: %d, Distance: %.1f", calculatedTta, remainingDistance)
        // The pair is the adjusted time followed by the distance. Observers receive it through the
        // public `distance` field, which is left mutable.
        distance.value = Pair(calculatedTta, remainingDistance)
    }

    private val editTripRequestLive: LiveData<Triple<Long, String, String>> = SingleLiveEvent()

    /**
     * Returns the first ticket type whose `type` matches exactly, so the earlier entry wins when
     * there are duplicates. Returns null if the repository gives null or nothing matches.
     */
    private suspend fun findTicketType(ticketType: String): KeyValue? {
        return locationRepository.getTicketTypes()
            ?.find { it.type == ticketType }
    }
}
