/*
 * Holds the state of one trip screen: every value the view observes is a public read-only LiveData
 * over a private mutable holder, and one-shot signals use SingleLiveEvent. Incoming trip statuses
 * go through updateStatus, which compares each one with the previous status and decides whether
 * handleTrip must run. While a status allows it, a coroutine refreshes the remaining distance and
 * time every twenty seconds and publishes them on distanceLive. The Job fields keep running
 * coroutines so they can be checked for activity before new ones start.
 */
package com.priravik.priravik.feature.trip

import actions.ActionType
import actions.TripActionsListener
import address.AddressRepository
import analytics.TripAnalytics
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Parcelable
import android.os.SystemClock
import androidx.core.text.HtmlCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import cache.MemoryCache
import cd.ScreenCallbacks
import cd.TripCallbacks
import cd.TripScreenListener
import com.priravik.base.R
import com.priravik.data.repository.payment.api.PaymentMethod
import com.priravik.priravik.api.TripApi
import com.priravik.priravik.feature.address_search.AddressSearchActivity
import com.priravik.priravik.feature.core.BaseViewModel
import com.priravik.priravik.struct.CancelTripPenaltyInfo
import com.priravik.priravik.struct.City
import com.priravik.priravik.struct.DeliveryInfo
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.LocationsInfo
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.PriceDetails
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.SpeedUpResponse
import com.priravik.priravik.struct.SuccessDoubleMessageResponse
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.Ticket
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.auction.AuctionOffer
import com.priravik.priravik.struct.route_meta.RouteMeta
import com.priravik.priravik.struct.status.ServicesDialog
import com.priravik.priravik.struct.status.Status
import com.priravik.tools.remoteconfig.RemoteConfigManager
import contracts.AddAddressContract
import dd.SingleLiveEvent
import domain.AllowTripRearrangementsContract
import domain.CurrentTripFavoritesUseCase
import domain.ManageStateContract
import domain.RouteAchieved
import domain.RouteCallbacks
import domain.RouteRepository
import domain.TripStateCallback
import domain.TripsCallback
import eta.EtaUpdatesUseCase
import fd.FeatureFlags
import geo.DistanceCalculator
import ic.PenaltyUiState
import ic.TripUiEvent
import ic.TripUiState
import interactor.AuctionObserver
import interactor.OrderManager
import interactor.RouteListener
import interactor.TripObserver
import interactor.TripsInteractor
import interactors.TripStatusListener
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.jvm.Volatile
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import la.AuctionInteractor
import la.AuctionListener
import la.AuthInteractor
import la.CalculateInteractor
import la.ChatInfo
import la.CitiesInteractor
import la.FavoritesInteractor
import la.LocationRepository
import la.MessagesListener
import la.OfferState
import la.PaymentMethodsInteractor
import la.PaymentRepository
import la.RaiseFareRepository
import la.ServicesInteractor
import la.StatusChangeListener
import la.StatusListener
import la.TariffClassInteractor
import la.TariffsInteractor
import la.TicketsInteractor
import la.TripEventsListener
import la.TripListener
import la.TripPenaltyInteractor
import la.TripsListener
import la.WebSocketInteractor
import listeners.ScreenListener
import location.LocationProvider
import log.Logger
import metrics.Analytics
import model.Trip
import polyline.PolylineDecoder
import repository.TripRepository
import search.SpeedUpMode
import services.ServiceAction
import settings.SettingsStore
import tripstate.CancelState
import tripstate.DriverPageData
import tripstate.TripIntentHelper
import util.asStatusList

/**
 * city is read from authInteractor while the object is constructed, so auth data must already hold
 * a city at that point.
 *
 * hiddenPanels holds panel keys such as "ReviewPanel" and "DestAddressPanel". showTripPanels also
 * checks it against the info-panel text itself.
 *
 * Implements the trips, messages and trip-state callbacks, so it receives those notifications in
 * addition to the screen's own calls.
 */
class TripViewModel(
    private val api: TripApi,
    private val tripAnalytics: TripAnalytics,
    private val calculateInteractor: CalculateInteractor,
    private val webSocketInteractor: WebSocketInteractor,
    private val tripsInteractor: TripsInteractor,
    private val tripPenaltyInteractor: TripPenaltyInteractor,
    private val favoritesInteractor: FavoritesInteractor,
    private val authInteractor: AuthInteractor,
    private val ticketsInteractor: TicketsInteractor,
    private val auctionInteractor: AuctionInteractor,
    private val tariffsInteractor: TariffsInteractor,
    private val remoteConfig: RemoteConfigManager,
    private val locationProvider: LocationProvider,
    private val memoryCache: MemoryCache,
    private val tripRepository: TripRepository,
    private val routeRepository: RouteRepository,
    private val paymentMethodsInteractor: PaymentMethodsInteractor,
    private val locationRepository: LocationRepository,
    private val analytics: Analytics,
    private val tariffClassInteractor: TariffClassInteractor,
    private val addressRepository: AddressRepository,
    private val settingsStore: SettingsStore,
    private val paymentRepository: PaymentRepository,
    private val orderManager: OrderManager,
    private val raiseFareRepository: RaiseFareRepository,
    private val currentTripFavoritesUseCase: CurrentTripFavoritesUseCase,
    private val etaUpdatesUseCase: EtaUpdatesUseCase,
    private val citiesInteractor: CitiesInteractor
) : BaseViewModel(), AuctionListener, TripCallbacks, TripsListener,
    TripEventsListener, TripActionsListener, TripStatusListener,
    ScreenListener, RouteCallbacks,
    ScreenCallbacks, TripListener,
    StatusListener, RouteListener,
    MessagesListener, StatusChangeListener,
    TripScreenListener,
    TripsCallback, TripStateCallback,
    AllowTripRearrangementsContract,
    AddAddressContract,
    ManageStateContract,
    AuctionObserver, TripObserver {

    companion object {
        /**
         * 20 * 1000 milliseconds is twenty seconds, the pause between two refreshes of remaining
         * distance and time.
         */
        private const val RUN_DELAY = 20 * 1000L
        private const val TAG_REVIEW_PANEL = "ReviewPanel"
    }

    /**
     * Each public LiveData getter returns its private holder, so only this class can change the
     * value.
     */
    val isLoading: LiveData<Boolean>
        get() = _isLoading
    private val _isLoading: MutableLiveData<Boolean> = MutableLiveData()

    val actionsVisible: LiveData<Boolean>
        get() = _actionsVisible
    private val _actionsVisible: MutableLiveData<Boolean> = MutableLiveData()

    val auctionVisible: LiveData<Boolean>
        get() = _auctionVisible
    private val _auctionVisible: MutableLiveData<Boolean> = MutableLiveData()

    val closeEventSource: LiveData<Unit>
        get() = _closeEventSource
    private val _closeEventSource = MutableLiveData<Unit>()

    val state: LiveData<TripUiState>
        get() = _state

    private val _state: MutableLiveData<TripUiState> = MutableLiveData()

    val inProgress: LiveData<Boolean>
        get() = _inProgress

    /**
     * inProgress and the other SingleLiveEvent fields carry one-shot signals, while the
     * MutableLiveData holders keep a value.
     */
    private val _inProgress = SingleLiveEvent<Boolean>()

    private val _cancelResult = SingleLiveEvent<Triple<Long, String, Boolean>>()
    val cancelResult: LiveData<Triple<Long, String, Boolean>>
        get() = _cancelResult

    private val _statusText = SingleLiveEvent<String>()
    val statusText: LiveData<String>
        get() = _statusText

    private val _closeTripLive = SingleLiveEvent<Unit>()
    val closeTripLive: LiveData<Unit>
        get() = _closeTripLive

    private val _closeTripData = SingleLiveEvent<Unit>()
    val closeTripData: LiveData<Unit>
        get() = _closeTripData

    private val _searchStarted = SingleLiveEvent<Boolean>()

    /**
     * handleReviewAnswer emits false here when it hides the review panel.
     */
    val searchStarted: LiveData<Boolean>
        get() = _searchStarted

    private val _favoriteResult = MutableLiveData<Pair<SuccessDoubleMessageResponse, Boolean>>()
    val favoriteResult: LiveData<Pair<SuccessDoubleMessageResponse, Boolean>>
        get() = _favoriteResult

    private val _cancelPenaltyState: MutableLiveData<PenaltyUiState> = MutableLiveData()
    val cancelPenaltyState: LiveData<PenaltyUiState>
        get() = _cancelPenaltyState

    private val _cancelDialogLive = SingleLiveEvent<Boolean>()
    val cancelDialogLive: LiveData<Boolean>
        get() = _cancelDialogLive

    private val _cancelPenaltyInfo: SingleLiveEvent<CancelTripPenaltyInfo> = SingleLiveEvent()
    val cancelPenaltyInfoLive: LiveData<CancelTripPenaltyInfo>
        get() = _cancelPenaltyInfo

    private val _offers = SingleLiveEvent<List<ServicesDialog>>()
    val offers: LiveData<List<ServicesDialog>>
        get() = _offers

    private val _finishEvent = SingleLiveEvent<Unit>()
    val finishEvent: LiveData<Unit>
        get() = _finishEvent

    private val _ticketData: SingleLiveEvent<Ticket> = SingleLiveEvent()
    val ticketData: LiveData<Ticket>
        get() = _ticketData

    private val _keyValueEvent: SingleLiveEvent<Pair<Long, KeyValue>> = SingleLiveEvent()
    val keyValueEvent: LiveData<Pair<Long, KeyValue>>
        get() = _keyValueEvent

    private val _elapsedTime: SingleLiveEvent<Long> = SingleLiveEvent()
    val elapsedTime: LiveData<Long>
        get() = _elapsedTime

    private val _errorLiveData = SingleLiveEvent<Exception>()
    val errorLiveData: LiveData<Exception>
        get() = _errorLiveData

    private val _trackOrder: MutableLiveData<TrackOrder> = MutableLiveData()
    val trackOrder: LiveData<TrackOrder>
        get() = _trackOrder

    private val _alertData = SingleLiveEvent<Pair<String, String>>()
    val alertData: LiveData<Pair<String, String>>
        get() = _alertData

    private val _receiptResult: MutableLiveData<Status> = MutableLiveData()
    val receiptResult: LiveData<Status>
        get() = _receiptResult

    /**
     * An id of -1 means no status has arrived yet, and updateStatus treats it as a reason to
     * refresh the screen.
     * Starts as a default Status; sendMessage, sendRating and the service click read its id, and
     * loadTrackOrder skips work while that id is -1.
     */
    private var status = Status(-1L)
    private val city: City = authInteractor.getAuthData().city

    /**
     * Stays null until the first updateStatus call; it then holds SystemClock.elapsedRealtime(),
     * which counts from boot and ignores changes to the wall clock.
     */
    private var lastStatusTime: Long? = null
    /**
     * Seeded with an empty list, so auctionOffers starts with a list instead of no value.
     */
    private val _auctionOffers: MutableLiveData<List<AuctionOffer>> = MutableLiveData(emptyList())
    val auctionOffers: LiveData<List<AuctionOffer>>
        get() = _auctionOffers

    private val _priceDetails: MutableLiveData<PriceDetails> = MutableLiveData()
    val priceDetails: LiveData<PriceDetails>
        get() = _priceDetails

    private val _tripTitle: MutableLiveData<String> = MutableLiveData()
    val tripTitle: LiveData<String>
        get() = _tripTitle

    private val _tripSubtitle: MutableLiveData<String> = MutableLiveData()
    val tripSubtitle: LiveData<String>
        get() = _tripSubtitle

    private val _rateTripEvent = SingleLiveEvent<Triple<Long, Boolean, Boolean>>()
    val rateTripEvent: LiveData<Triple<Long, Boolean, Boolean>>
        get() = _rateTripEvent

    private val _tripDeletedEvent = SingleLiveEvent<Unit>()
    val tripDeletedEvent: LiveData<Unit>
        get() = _tripDeletedEvent

    private val _shareState = MutableLiveData<Pair<Boolean, Boolean>>()
    val shareState: LiveData<Pair<Boolean, Boolean>>
        get() = _shareState

    private val _messageEvent = SingleLiveEvent<Pair<String, String>>()
    val messageEvent: LiveData<Pair<String, String>>
        get() = _messageEvent

    private val _tripUiEvent = SingleLiveEvent<TripUiEvent>()
    val tripUiEvent: LiveData<TripUiEvent>
        get() = _tripUiEvent

    private val _shareIntentEvent = SingleLiveEvent<Triple<Boolean, String, Pair<String, Intent>>>()
    val shareIntentEvent: LiveData<Triple<Boolean, String, Pair<String, Intent>>>
        get() = _shareIntentEvent

    private val _callDriverEvent = SingleLiveEvent<Boolean>()
    val callDriverEvent: LiveData<Boolean>
        get() = _callDriverEvent

    private val _openUrlEvent = SingleLiveEvent<String>()
    val openUrlEvent: LiveData<String>
        get() = _openUrlEvent

    private val _repeatTripEvent = SingleLiveEvent<Pair<Long, Boolean>>()
    val repeatTripEvent: LiveData<Pair<Long, Boolean>>
        get() = _repeatTripEvent

    private val _feedbackEvent = SingleLiveEvent<Triple<Long, String, String>>()
    val feedbackEvent: LiveData<Triple<Long, String, String>>
        get() = _feedbackEvent

    private val _mapUpdateEvent = MutableLiveData<Unit>()
    val mapUpdateEvent: LiveData<Unit>
        get() = _mapUpdateEvent

    /**
     * Stays -1 until a trip id is assigned.
     * -1 means no trip has been resolved; init closes the screen when the id is still -1 after
     * reading the intent.
     */
    private var tripId: Long = -1

    /**
     * Volatile makes a write from one thread visible to reads on other threads; the value is null
     * while no price has been calculated.
     */
    @Volatile
    private var calculatedPrice: Double? = null

    @Volatile
    private var priceRequested = false

    /**
     * Swaps in the new status first, so handleTrip and later calls already see it through the
     * status field.
     */
    private fun updateStatus(newStatus: Status) {
        val oldStatus = status
        status = newStatus
        val shouldUpdateVisuals =
            oldStatus.id == -1L || newStatus.id == -1L || oldStatus != newStatus
        // handleTrip runs when either id is -1, when the statuses are not equal, or when
        // isUpdateRequired asks for it. Its third argument is true only if a real earlier status
        // existed and the state changed. For example, going from Status(-1) to a status with id 5
        // calls handleTrip with false.
        if (shouldUpdateVisuals || newStatus.isUpdateRequired(oldStatus, lastStatusTime)) {
            handleTrip(oldStatus, newStatus, (oldStatus.id != -1L && oldStatus.state != newStatus.state))
        }
        // The time is recorded even when handleTrip was skipped, so the next isUpdateRequired
        // check measures from the last status received, not the last one handled.
        lastStatusTime = SystemClock.elapsedRealtime()
    }

    /**
     * Keeps the job from the latest init so callers can wait for it or cancel it; only init
     * assigns it.
     */
    private var initJob: Job? = null

    private var calculateJob: Job? = null

    /**
     * When either of these jobs is still active, updateCancelTripDialog holds back the extend-wait
     * dialog.
     */
    private var cancelDialogJob: Job? = null

    /**
     * Only calculateJob is cancelled before it is replaced; assigning a new job to activeJob does
     * not stop the earlier one.
     * Holds the current track-order request; loadTrackOrder starts a new one only when this is
     * null or no longer active, so requests never overlap.
     */
    private var activeJob: Job? = null
    /**
     * Holds the cancel request in flight; cancelTrip cancels it before launching a new one, so
     * only the latest cancellation goes on to report results.
     */
    private var cancelJob: Job? = null
    private var remainingInfoJob: Job? = null

    /**
     * A forced status skips the remote-config check. An updatable status starts the refresh loop.
     * Any other status publishes its own values unless it is hidden.
     */
    private fun startUpdateRemainingDistanceAndTtaIfNeeded(status: Status) {
        if (!status.isRemainingInfoForced) {
            // Remote config may switch the remaining distance and time off
            val enabled = when (remoteConfig.getCachedString("showTripRemainingDistanceAndTta")?.lowercase(Locale.ROOT)) {
                "1", "yes", "true" -> true
                "0", "no", "false" -> false
                else -> true
            }
            // Only "0", "no" or "false", in any letter case, turn the feature off; a missing or
            // unknown value keeps it on.
            if (!enabled) return
        }
        // The isActive != true check covers both a null job and a finished one, so at most one
        // refresh loop runs.
        if (status.isRemainingInfoUpdatable && remainingInfoJob?.isActive != true) {
            // Refresh the remaining distance and time periodically while the scope is active
            remainingInfoJob = launch(Dispatchers.Main) {
                // The loop ends when its coroutine is cancelled.
                while (isActive) {
                    // A failed refresh is caught and handed to Logger.error, so one failure does not
                    // end the loop.
                    runCatching { updateRemainingDistanceAndTta() }.exceptionOrNull()?.let { Logger.error(it) }
                    delay(RUN_DELAY)
                }
            }
            // Returning here keeps the static values in the status from being posted over the
            // loop's results.
            return
        }
        if (!status.isRemainingInfoHidden && remainingInfoJob?.isActive != true) {
            // Missing values become 0 and 0f; for example, a null time with a distance of 1.5
            // posts (0, 1.5). This only happens when no refresh loop is running.
            _distanceLive.postValue((status.remainingTime ?: 0) to (status.remainingDistance ?: 0f))
        }
    }

    private val _driverLongLat: MutableLiveData<Location> = MutableLiveData()
    /**
     * driverLocation is built from _driverLongLat through Transformations.distinctUntilChanged
     * instead of a plain getter.
     */
    val driverLocation: LiveData<Location> = Transformations.distinctUntilChanged(_driverLongLat)

    val distanceLive: LiveData<Pair<Int, Float>>
        get() = _distanceLive

    /**
     * The pair is remaining time (Int) then remaining distance (Float); both the refresh loop and
     * static status values write it.
     */
    private val _distanceLive = MutableLiveData<Pair<Int, Float>>()

    /**
     * LinkedHashSet keeps insertion order and ignores a panel name that is added twice.
     */
    private val shownPanels: MutableSet<String> = LinkedHashSet()

    /**
     * Streams that the actions below write: each is a private holder with a public read-only view.
     */
    private val toastMessageEvent = SingleLiveEvent<String?>()
    val messageData: LiveData<String?> = toastMessageEvent

    private val dismissTrigger = SingleLiveEvent<Any?>()
    val dismissLive: LiveData<Any?> = dismissTrigger

    private val tripLiveData = MutableLiveData<Status>()
    val tripLive: LiveData<Status> = tripLiveData

    private val callResultMessage = SingleLiveEvent<String?>()
    val callResultLive: LiveData<String?> = callResultMessage

    private val cityLoading = MutableLiveData<Boolean>()
    val cityLoadingLive: LiveData<Boolean> = cityLoading

    private val ticketLoading = MutableLiveData<Boolean>()
    val ticketLoadingLive: LiveData<Boolean> = ticketLoading

    private val openTicketEvent = SingleLiveEvent<Ticket>()
    val openTicketLive: LiveData<Ticket> = openTicketEvent

    private val openTicketsEvent = SingleLiveEvent<Long>()
    val openTicketsLive: LiveData<Long> = openTicketsEvent

    private val createTicketEvent = SingleLiveEvent<Unit>()
    val createTicketLive: LiveData<Unit> = createTicketEvent

    private val editTripEvent = SingleLiveEvent<Triple<Long, String?, Boolean>>()
    val editTripLive: LiveData<Triple<Long, String?, Boolean>> = editTripEvent

    private val favoriteCreatedEvent = SingleLiveEvent<Pair<String?, String?>>()
    val favoriteCreatedLive: LiveData<Pair<String?, String?>> = favoriteCreatedEvent

    private val reviewSendEvent = SingleLiveEvent<Unit>()
    val reviewSendLive: LiveData<Unit> = reviewSendEvent

    private val tripProgressState = MutableLiveData<Boolean>()
    val tripProgressLive: LiveData<Boolean> = tripProgressState

    private val tripMessageState = MutableLiveData<Pair<SuccessMessageResponse?, Boolean>>()
    val tripMessageLive: LiveData<Pair<SuccessMessageResponse?, Boolean>> = tripMessageState

    @Volatile private var cachedPrice: Double? = null

    /**
     * A private mutable holder paired with a read-only public view, so only this class can change
     * the value. loading, like progressState below, is the holder of isLoading under another name.
     */
    private val loading: MutableLiveData<Boolean> = _isLoading

    private val isLoading_state = MutableLiveData(false)

    private val buttonVisibleLiveData = MutableLiveData(true)
    val buttonVisible: LiveData<Boolean> = buttonVisibleLiveData

    private val updateEvents = MutableLiveData<Unit>()

    private val cancelTripTrigger = MutableLiveData<Unit>()
    val cancelTripState: LiveData<Unit> = cancelTripTrigger

    /**
     * `withLikes` picks which single list is checked: likes when true, dislikes when false. A
     * missing user or a null list counts as empty. For example, with no signed-in user and
     * withLikes=true, `likes` is null and the result is true.
     */
    private fun isAnyListEmpty(withLikes: Boolean): Boolean {
        val likes = authInteractor.getUser()?.likes
        val dislikes = authInteractor.getUser()?.dislikes
        val isLikesEmpty = withLikes && likes.isNullOrEmpty()
        val isDislikesEmpty = !withLikes && dislikes.isNullOrEmpty()
        return isLikesEmpty || isDislikesEmpty
    }

    /**
     * This is the same object as inProgress, so searching emits whatever extendDialogShown
     * receives.
     */
    private val extendDialogShown: SingleLiveEvent<Boolean> = _inProgress

    private val tripRequestEvents = SingleLiveEvent<Triple<Long, String, Boolean>>()
    private val distanceEvents = SingleLiveEvent<Triple<Long, Boolean, Boolean>>()
    private val extendEvents = SingleLiveEvent<Unit>()
    val extendLive: LiveData<Unit> = extendEvents
    private val dialogState = MutableLiveData<Pair<SuccessDoubleMessageResponse, Boolean>>()
    val cancelPenalty: LiveData<PenaltyUiState> = cancelPenaltyState
    // cancelPenaltyInfo and errorEvents are the holders of cancelPenaltyInfoLive and errorLiveData.
    private val cancelPenaltyInfo: SingleLiveEvent<CancelTripPenaltyInfo> = _cancelPenaltyInfo
    private val servicesDialogs: LiveData<List<ServicesDialog>> = MutableLiveData()
    private val ticketResultEvents = SingleLiveEvent<Ticket>()
    private val cancelTypeSelected = SingleLiveEvent<Pair<Long, KeyValue>>()
    private val messageLoading = SingleLiveEvent<Long>()
    val messageLoadingEvents: LiveData<Long> = messageLoading
    private val errorEvents: SingleLiveEvent<Exception> = _errorLiveData

    private val _order = MutableLiveData<TrackOrder>()
    val order: LiveData<TrackOrder> = _order

    private val message = MutableLiveData<String>()
    val messageText: LiveData<String> = message

    private val finishEvents = SingleLiveEvent<Unit>()
    val finish: LiveData<Unit> = finishEvents

    /**
     * Starts as false to false, so observers get a defined pair before any update.
     */
    private val addressState = MutableLiveData<Pair<Boolean, Boolean>>(false to false)
    val addressButtons: LiveData<Pair<Boolean, Boolean>> = addressState
    private val addressEvents = SingleLiveEvent<Pair<String, String>>()
    val addressMessages: LiveData<Pair<String, String>> = addressEvents

    // The pulse location goes out through driverLocation, and the refresh loop's values through
    // distanceLive: these are their holders.
    private val locationState: MutableLiveData<Location> = _driverLongLat
    val distance: MutableLiveData<Pair<Int, Float>> = _distanceLive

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

    /**
     * Returns the first ticket type whose `type` matches exactly, so the earlier entry wins when
     * there are duplicates. Returns null if the repository gives null or nothing matches.
     */
    private suspend fun findTicketType(ticketType: String): KeyValue? {
        return locationRepository.getTicketTypes()
            ?.find { it.type == ticketType }
    }

    private val isLoadingState = MutableLiveData<Boolean>()
    private val errorMessage = SingleLiveEvent<String>()
    val error: LiveData<String> = errorMessage
    private val closeTripEvent = SingleLiveEvent<Unit>()
    val closeTripEventLive: LiveData<Unit> = closeTripEvent

    private val servicesDialogEvent = SingleLiveEvent<List<ServicesDialog>>()

    private val cancelReasonEvent = SingleLiveEvent<Unit>()

    private val loadingVisible = MutableLiveData<TrackOrder>()

    private val driverMessageState = MutableLiveData<String>()
    val driverMessageData: LiveData<String> = driverMessageState

    val addressStateLive: LiveData<Pair<Boolean, Boolean>> = addressState

    private val chatEvent = SingleLiveEvent<ChatInfo?>()
    val chatData: LiveData<ChatInfo?> = chatEvent

    private val addressPanel = SingleLiveEvent<Triple<Boolean, String, Pair<String, Intent>?>>()
    val intentLiveData: LiveData<Triple<Boolean, String, Pair<String, Intent>?>> = addressPanel

    private val calculatingEvent = SingleLiveEvent<Boolean>()
    private val calculating: LiveData<Boolean> = calculatingEvent

    private val errorMessageEvent = SingleLiveEvent<String?>()
    val errorMessageEventLive: LiveData<String?> = errorMessageEvent
    private val errorMessageData: LiveData<String> = errorMessage

    private val reviewAnswerEvents = SingleLiveEvent<Pair<Long, Boolean>>()
    private val reviewAnswers: LiveData<Pair<Long, Boolean>> = reviewAnswerEvents

    private val statusMismatchEvent = SingleLiveEvent<Triple<Long, String, String>>()
    val editTripRequestLive: LiveData<Triple<Long, String, String>> = statusMismatchEvent

    private val tripEndedStateLive = MutableLiveData<Unit>()
    val tripEndedLive: LiveData<Unit> = tripEndedStateLive

    private fun handleTrip(oldStatus: Status, newStatus: Status, force: Boolean) {
        // A status id of -1 only fires cancelTripTrigger and returns, so the repository, the
        // ViewState and the location are left untouched.
        if (newStatus.id == -1L) {
            cancelTripTrigger.postValue(Unit)
            return
        }
        // Fires for every status that is neither completed nor canceled, not just once per trip.
        if (!(newStatus.isCompleted || newStatus.isCanceled)) {
            tripEndedStateLive.postValue(Unit)
        }
        startUpdateRemainingDistanceAndTtaIfNeeded(newStatus)
        // Runs synchronously before the coroutine starts, so the repository holds the new status
        // before any observer sees it.
        tripRepository.updateStatus(newStatus)
        launch {
            tripLiveData.postValue(newStatus)
            // With no flags this is false. With sharing enabled, an active trip always shares,
            // while a completed trip needs isShareAvailable: for example, completed with
            // isShareAvailable false gives false.
            val shareByDefault = authInteractor.flags?.let { flags ->
                flags.isShareTripEnabled && if (newStatus.isCompleted) newStatus.isShareAvailable else true
            } ?: false
            val driverName = authInteractor.profile?.name ?: ""
            // True only when the tariff exists and is a delivery tariff; a missing tariff gives
            // false.
            val isDelivery = getTariff()?.isDelivery ?: false
            // True when favoritesInteractor finds a favorite matching this status.
            val isFavorite = favoritesInteractor.findFavorite(newStatus) != null

            // Remote config flags count as enabled for "1", "yes" or "true"
            val speedSearchPanel = if (newStatus.isSpeedSearch && newStatus.isSpeedSearchPanelAvailable) {
                val value = remoteConfig.getCachedString("speedSearchNewPanel")?.lowercase(Locale.ROOT)
                value == "1" || value == "yes" || value == "true"
            } else false

            val state = TripUiState(
                newStatus,
                oldStatus,
                force,
                shareByDefault,
                driverName,
                isDelivery,
                isFavorite,
                speedSearchPanel
            )
            // The state is published after tripLiveData, so observers of the ViewState can
            // rely on the raw status having been emitted first.
            _state.postValue(state)
            clearAuctionOffers()

            // Pulsing needs a driver search with blank driverInfo and the remote flag set. A null
            // config value fails the check, because null equals none of the three strings.
            if (newStatus.isSearchingDriver && newStatus.driverInfo.isNullOrBlank() &&
                remoteConfig.getCachedString("pulseFirstMarkerRouteWhenSearchingDriver")?.lowercase(Locale.ROOT)
                    .let { it == "1" || it == "yes" || it == "true" }) {

                val points = newStatus.routePoints
                // getOrNull(0) gives null for an empty route, so observers can receive null even
                // in the pulsing branch.
                locationState.postValue(points.getOrNull(0)?.location)
            } else {
                // Null is posted explicitly so any previously shown pulse location is cleared.
                locationState.postValue(null)
            }
        }
    }

    private suspend fun handleActions(actions: List<ActionType>) {
        // If several CancelTrip actions arrive, the last one wins; with none, null is passed on.
        val cancelAction = actions.filterIsInstance<ActionType.CancelTrip>().lastOrNull()
        updateCancelTripDialog(cancelAction)
    }

    private fun isProfileFieldRequired(): Boolean {
        val user = authInteractor.profile ?: return false
        // A null or empty list of required fields means nothing is required.
        val fields = user.requiredFields?.takeUnless { it.isEmpty() } ?: return false
        // A single field placed anywhere other than "after_create_order" or "everywhere" makes the
        // result false. The user must also be authorized and still waiting for a driver with no
        // driverInfo.
        return fields.all { it.place == "after_create_order" || it.place == "everywhere" } &&
                authInteractor.isAuthorized && status.isSearchingDriver &&
                status.driverInfo.isNullOrBlank()
    }

    /**
     * Returns a sender line such as "Name, <formatted phone>". It is null unless the tariff is a
     * delivery tariff, deliveryInfo exists, and both sender name and phone are non-blank.
     */
    private fun buildDeliveryAddress(): String? {
        val tariff = getTariff() ?: return null
        if (!tariff.isDelivery) return null
        val deliveryInfo = status.deliveryInfo ?: return null
        return deliveryInfo.senderName.takeIf { !it.isNullOrBlank() }?.let { name ->
            deliveryInfo.senderPhone.takeIf { phoneStr -> !phoneStr.isNullOrBlank() }?.let { phoneStr ->
                val phoneFormatter = paymentRepository.phoneFormatter
                name + ", " + phoneFormatter.format(phoneStr)
            }
        }
    }

    /**
     * Same rules as buildDeliveryAddress, applied to the recipient's name and phone.
     */
    private fun buildSecondDeliveryAddress(): String? {
        val tariff = getTariff() ?: return null
        if (!tariff.isDelivery) return null
        val deliveryInfo = status.deliveryInfo ?: return null
        return deliveryInfo.recipientName.takeIf { !it.isNullOrBlank() }?.let { name ->
            deliveryInfo.recipientPhone.takeIf { phoneStr -> !phoneStr.isNullOrBlank() }?.let { phoneStr ->
                val phoneFormatter = paymentRepository.phoneFormatter
                name + ", " + phoneFormatter.format(phoneStr)
            }
        }
    }

    private fun isMeetPointRequired(): Boolean {
        val tariff = getTariff()
        val routeMeta = tariff?.routeMeta
        val points = routeMeta?.points
        // null when the tariff has no route meta; the login flag decides then
        val hasMeetPoint = points?.withIndex()?.any { (index, point) ->
            point.isMeetPointEnabled && point.meetPoint?.isRequired == true && status.isPointActive(index)
        }
        // The login flag counts only when the first route point is active; missing flags give
        // false.
        val isDriverBeforePointLeaving =
            if (status.isPointActive(0)) authInteractor.flags?.meetPointEnabled ?: false else false
        // Given route meta with no active required meet point, the result is false even if the
        // login flag is on; the flag is consulted only when the points are null. Outside a driver
        // search, the result is always false.
        return status.isSearchingDriver && (hasMeetPoint ?: isDriverBeforePointLeaving)
    }

    private var lastUpdateTime = 0L
    private val currentStatus = MutableLiveData<Status>()
    val currentStatusLive: LiveData<Status> = currentStatus
    /**
     * This is the same object as _searchStarted, so searchStarted emits the review panel's hiding.
     */
    private val reviewPanelVisible: SingleLiveEvent<Boolean> = _searchStarted
    private val cancelDialogVisible = SingleLiveEvent<Boolean>()

    /**
     * Retries only when progress is shown and the app is not offline. For example, showProgress
     * true while online gives fallback true, so a null from getTrip leads to requestTrip. If the
     * final result is still null, the dismiss trigger fires.
     */
    private fun reloadTrip(showProgress: Boolean) {
        val fallback = showProgress && !routeRepository.isOfflineMode()
        launch(Dispatchers.IO) {
            val result: Status?
            // The safe cast turns an answer that is not a Status into null, so it counts as empty.
            val response = routeRepository.getTrip(getStatus().id, fallback) as? Status
            // With the fallback enabled, an empty first answer is retried through the second request
            if (fallback && response == null) {
                result = routeRepository.requestTrip(getStatus().id) as? Status
            } else {
                result = response
            }
            // A missing trip closes the screen instead of keeping stale data.
            if (result != null) {
                applyStatus(result)
            } else {
                dismissTrigger.postValue(Unit)
            }
        }
    }

    private fun saveDetails(order: TrackOrder) {
        // The id is read when the coroutine runs, and nothing is reported back to the screen.
        launch {
            routeRepository.saveTrackOrder(getStatus().id, order)
        }
    }

    /**
     * A null clone returns null and sends no request.
     */
    private suspend fun saveOrder(clone: Status?): SuccessMessageResponse? {
        if (clone == null) {
            return null
        }
        // The remote flag picks changeOrder or updateOrder. Both get the same changes, built with
        // the payment method resolved from the clone's type id and payment info.
        val response = if (FeatureFlags.isOrderChangeEnabled(remoteConfig)) {
            routeRepository.changeOrder(clone.id, clone.toOrderChanges(paymentMethodsInteractor.findPaymentMethod(clone.getPaymentTypeId(), clone.getPaymentInfo())))
        } else {
            routeRepository.updateOrder(clone.id, clone.toOrderChanges(paymentMethodsInteractor.findPaymentMethod(clone.getPaymentTypeId(), clone.getPaymentInfo())))
        }
        // An error is posted only for an unsuccessful response with a non-blank message. A null
        // response or a blank message posts nothing, but the response is still returned to the
        // caller.
        if (response?.success != true && response?.message?.isNotBlank() == true) {
            errorMessage.postValue(response?.message ?: "")
        }
        return response
    }

    /**
     * A null trip passes null type and info to the lookup.
     */
    private fun paymentMethodOf(trip: Status?): PaymentMethod? =
        paymentMethodsInteractor.findPaymentMethod(trip?.getPaymentTypeId(), trip?.getPaymentInfo())

    private fun sendReview(close: Boolean) {
        launch {
            // This is posted before the request. Progress is cleared afterwards whatever the
            // outcome.
            extendEvents.postValue(Unit)
            val response = routeRepository.sendReview(getStatus().id, close)
            progressState.postValue(false)
            // On failure the server message is shown, even if it is null. On success the screen
            // closes only when close is true.
            if (response?.success != true) {
                toastMessageEvent.postValue(response?.message)
            } else {
                if (close) {
                    closeTripEvent.postValue(Unit)
                }
            }
        }
    }

    fun showTripPanels(context: Context) {
        // A missing required profile field stops all later panel decisions.
        if (isProfileFieldRequired()) {
            // The second text is used only when the required-field list is non-empty and every
            // field's scope is "everywhere". A null or empty list falls back to
            // SpecifyProfileFields.
            errorMessageEvent.postValue(context.getString(if (authInteractor.getAccountConfig()?.getRequiredProfileFields()?.takeIf { it.isNotEmpty() }?.all { item -> item.getScope() == "everywhere" } == true)
                R.string.SpecifyProfileFields2 else R.string.SpecifyProfileFields))
            return
        }
        if (status.isReviewAvailable() && !hiddenPanels.contains(TAG_REVIEW_PANEL)) {
            // This only ever shows the review panel and never hides it.
            reviewPanelVisible.postValue(true)
        }
        var panelText = ""
        val locationsInfo = authInteractor.getAccountConfig()?.getLocationsInfo()
        // This is true only when locations info exists and produces a non-blank status message.
        var hasBasePanels = locationsInfo?.let { info ->
            panelText = LocationsInfo.getStatusMessage(context, status, info)
            panelText.isNotBlank()
        } ?: false

        if (status.hasTimer()) {
            if (status.getTimerEndTime() > 0) {
                val serverTime = authInteractor.getServerTime()
                var showForfeitWarning = false
                // The forfeit warning applies only when the first tariff class is of type "CAR".
                if (tariffClassInteractor.getTariffClass(status.getClassIds()?.firstOrNull())?.getType() == "CAR") {
                    // Remote flag accepts "1", "yes" or "true" in any case
                    val timerForfeitPropRaw = remoteConfig.getCachedString("showForfeitWarningOnTripAndConfirmDriverScreens")
                    val timerForfeitProp =
                        timerForfeitPropRaw?.lowercase(Locale.ROOT) ?: ""
                    showForfeitWarning = listOf("1", "yes", "true").contains(timerForfeitProp)

                }
                // The end time is scaled by 1000 to match server time. For example, an end of 1000
                // with a server time of 990000 gives 10000. A server time of 0 gives 0.
                val timeLeft = if (serverTime != 0L) status.getTimerEndTime() * 1000 - serverTime else 0L
                panelText = LocationsInfo.getTimerMessage(context, timeLeft, showForfeitWarning)
            } else {
                // With no end time, the warning goes before the status message, separated by a
                // blank line. Otherwise the non-blank one is used alone.
                val warning = status.getWarningText() ?: ""
                if (panelText.isBlank()) {
                    panelText = warning
                } else if (warning.isNotBlank()) {
                    panelText = warning + "\n\n" + panelText
                }
            }
            // The timer or warning text replaces the status message, so no action is attached to
            // the panel.
            hasBasePanels = false
        }

        // The panel is hidden for blank text, for the status's hide flag, or when hiddenPanels
        // lists this exact text.
        if (panelText.isBlank() || status.isInfoPanelHidden() || hiddenPanels.contains(panelText)) {
            addressPanel.postValue(Triple(false, "", null))
        } else {
            // An action intent is built only for the plain status message.
            val action = if (hasBasePanels) locationsInfo?.let { LocationsInfo.getAction(context, status, it) } else null
            addressPanel.postValue(Triple(true, panelText, action))
        }

        // The destination prompt appears only if the status needs a destination, the wait time has
        // not been seen, and the panel is not hidden.
        val calcValue = status.needsDestinationAddress() && !isWaitTimeSeen() && !hiddenPanels.contains("DestAddressPanel")
        calculatingEvent.postValue(calcValue)
    }

    private var refreshJob: Job? = null
    private var pollingJob: Job? = null

    private val searchStartedData: LiveData<Boolean> = reviewPanelVisible
    private val offerState = MutableLiveData<OfferState>()

    val keyValue: LiveData<Pair<Long, KeyValue>> = keyValueEvent

    private val driverPhotoData = SingleLiveEvent<Pair<String, String>>()
    private val penaltyRequest = SingleLiveEvent<Triple<Long, Boolean, Boolean>>()
    val penaltyRequestLive: LiveData<Triple<Long, Boolean, Boolean>> = penaltyRequest
    private val dismissEvents = SingleLiveEvent<Unit>()

    private val driverPhotoLive: LiveData<Pair<String, String>> = driverPhotoData

    private val driverStatusLiveData: LiveData<Unit> = dismissEvents
    private val locationData = MutableLiveData<Location>()

    /**
     * This reads the events that handleReviewAnswer fills with the trip id and the like or dislike
     * answer.
     */
    val pendingFareChecks: LiveData<Pair<Long, Boolean>>
        get() = reviewAnswers

    /**
     * additionalData is forwarded only when it is an Int, so a String "5" is sent as null. A null
     * response or a false success both count as failure, and a missing message becomes an empty
     * string.
     */
    suspend fun speedUpSearchConfirm(mode: SpeedUpMode, additionalData: Any?) {
        loading.postValue(true)
        val ret = api.speedUpSearch(status.id, mode.code, additionalData as? Int)
        loading.postValue(false)
        if (ret?.success != true) {
            errorMessage.postValue(ret?.message ?: "")
        }
    }

    fun getCalculating(): LiveData<Boolean> {
        return calculating
    }

    val searching: LiveData<Boolean>
        get() = inProgress

    /**
     * The analytics listener is added before the finished check, so a finished trip still
     * registers with analytics. The auction and route listeners are not added for it, and doAfter
     * is not invoked.
     */
    fun startTrip(
        forceUpdate: Boolean,
        doAfter: (isMeetPointRequired: Boolean, stops: List<RoutePointResponse>, routeMeta: RouteMeta?) -> Unit,
    ) {

        analytics.addListener(this)

        if (status.isFinished) return
        auctionInteractor.addListener(this)
        refreshState()
        routeRepository.addListener(this)
        reloadTrip(forceUpdate)
        // The meet-point flag, route points and tariff are read only after reloadTrip(forceUpdate)
        // has been called.
        val meetPointRequired = isMeetPointRequired()
        val list: List<RoutePointResponse> =
            status.routePoints.toList()
        val tariff = getTariff()
        val routeMeta: RouteMeta? =
            tariff?.routeMeta
        doAfter(meetPointRequired, list, routeMeta)
    }

    val pendingMessages: LiveData<Pair<String, String>>
        get() = driverPhotoLive

    /**
     * This removes the auction and route listeners even when startTrip returned early and never
     * added them.
     */
    fun stopTrip() {

        analytics.removeListener(this)

        auctionInteractor.removeListener(this)
        routeRepository.removeListener(this)
    }

    /**
     * This hands the current status to the live data that observers of the trip state read.
     */
    override fun publishStatus() {
        currentStatus.postValue(status)
    }

    val penaltyInfo: LiveData<CancelTripPenaltyInfo>
        get() = cancelPenaltyInfoLive

    /**
     * Example: key "6" while the driver is assigned or has arrived and the cancel is not yet
     * confirmed sends the penalty request (id, true, false). Key "3", or key "6" with no driver
     * assigned, sends the (id, type) pair instead.
     */
    fun onCancelTypeSelected(type: KeyValue) {
        if (type.key == "6" && !orderManager.isCancelConfirmed(status.id) && (status.isDriverAssigned || status.isDriverArrived)) {
            penaltyRequest.postValue(Triple(status.id, true, false))
        } else {
            _keyValueEvent.postValue(status.id to type)
        }
    }

    @JvmName("driverLocationLive")
    fun getDriverLocation(): LiveData<Location> {
        return driverLocation
    }

    fun cancelOrder() {
        orderManager.cancelOrder(status.id)
    }

    fun getTariffOffer(): LiveData<ChatInfo?> {
        return chatData
    }

    /**
     * The answer is always sent to the repository first. The second branch then hides the review
     * panel and emits (status.id, like) for pendingFareChecks.
     */
    fun handleReviewAnswer(like: Boolean) {
        tripRepository.sendReviewAnswer(like)
        if (isAnyListEmpty(like)) {
            sendReview(like)
        } else {
            addTag(TAG_REVIEW_PANEL)
            reviewPanelVisible.postValue(false)
            reviewAnswerEvents.postValue(status.id to like)
            tripRepository.onReviewAnswered()
        }
    }

    /**
     * The success event is emitted only when the response is non-null and reports success.
     */
    fun addWaitTime() {
        activeJob = launch {
            val ret = routeRepository.addWaitTime(status.id)
            if (ret != null && ret.success) {
                reviewSendEvent.postValue(Unit)
            }
        }
    }

    fun getStatusMessage(): LiveData<String> {
        return errorMessageData
    }

    /**
     * The button flag is set to true first. The remote flag is matched after lowercasing, so
     * "TRUE" counts as set. When penalty info exists and the flag is unset, a coroutine fetches it
     * and the method returns early. Otherwise the flag goes back to false and null is emitted as
     * the penalty info.
     */
    fun tryToShowCancelReasons(reasonId: Int) {

        buttonVisibleLiveData.postValue(true)

        tripRepository.onCancelClicked(
            status.id,
            reasonId,
            status.servicesDialog != null
        )
        if (!status.penaltyInfoId.isNullOrEmpty()) {
            val s = remoteConfig.getCachedString("showCancelOrderPenaltyInfo")?.lowercase()
            val flag = (s == "1" || s == "yes" || s == "true")
            if (!flag) {
                launch {
                    var ret =
                        tripPenaltyInteractor.getCancelPenaltyInfo(
                            status.id,
                            status.penaltyInfoId
                        )
                    // An unsuccessful response is replaced by null, so observers get the same null
                    // for a failure as for a missing answer.
                    if (ret?.success != true) {
                        ret = null
                    }
                    buttonVisibleLiveData.postValue(false)
                    cancelPenaltyInfo.postValue(ret)
                }
                return
            }
        }
        buttonVisibleLiveData.postValue(false)
        cancelPenaltyInfo.postValue(null)
    }

    /**
     * Cancelling the previous job means only the most recent request can deliver price details.
     * The payment method is looked up by both id and code before the price request is built.
     */
    fun calculateTripPrice() {
        calculateJob?.cancel()
        calculateJob =
            launch {
                val method = paymentMethodsInteractor.findPaymentMethod(
                    status.paymentMethodId,
                    status.paymentMethodCode
                )
                _priceDetails.postValue(
                    calculateInteractor.calculatePrice(
                        status.id,
                        status.toPriceRequest(method)
                    )
                )
            }
    }

    fun getOfferState(): LiveData<OfferState> {
        return offerState
    }

    /**
     * Example: with maxShowCount 3, stored counts 0, 1 and 2 return true and increment the count,
     * and at 3 it returns false. A maxShowCount of 0 always returns false.
     */
    fun shouldShowHint(tag: String, maxShowCount: Int): Boolean {
        val shownCount = settingsStore.getShowCount(tag)
        if (shownCount < maxShowCount) {
            settingsStore.incrementShowCount(tag)
            return true
        }
        return false
    }

    /**
     * The emitted message is null when the repository returns null.
     */
    fun callTo(typeContact: String, typeMethod: String) {
        launch {
            val response = routeRepository.callTo(status.id, typeContact, typeMethod)
            callResultMessage.postValue(response?.message)
        }
    }

    /**
     * Volatile, so a write from one thread is visible to the check in loadTrackOrder on another.
     */
    @Volatile
    private var isDisposed: Boolean = false
    private val doubleMessageState = MutableLiveData<Pair<SuccessDoubleMessageResponse, Boolean>>()
    private val cancelPenaltyEvent = SingleLiveEvent<CancelTripPenaltyInfo>()
    private val addressStateData: LiveData<Pair<Boolean, Boolean>> = addressState
    private val titleMessageData: LiveData<Pair<String, String>> = MutableLiveData()
    private val confirmationEvent = SingleLiveEvent<Boolean>()
    private val tripIdState: LiveData<Pair<Long, Boolean>> = MutableLiveData()
    private val tripMessageEvent = SingleLiveEvent<Triple<Long, String, String>>()
    private val tripMessageData: LiveData<Triple<Long, String, String>> = tripMessageEvent
    private val positionState = MutableLiveData<Pair<Int, Float>>()

    fun acceptOffer(offerId: String) {
        launch {
            // The offer count is recorded before the accept call, so analytics see the list as it
            // was when the user chose.
            tripAnalytics.onAcceptOffer(auctionInteractor.getOffers().size)
            val response = auctionInteractor.acceptOffer(getStatus().id, offerId)
            // The offer list is republished only on a confirmed success; a null result or
            // success=false leaves it unchanged, but the message, possibly null, is still
            // forwarded.
            if (response != null && response.success) {
                _auctionOffers.postValue(auctionInteractor.getOffers())
            }
            toastMessageEvent.postValue(response?.message)
        }
    }

    fun getCreateTripEvents(): LiveData<Unit> {
        return closeTripData
    }

    fun isDialogNotOfType(dialog: ServicesDialog?): Boolean {
        // A null dialog also yields true, because null?.type is null and so differs from the
        // excluded code.
        return dialog?.type != ServicesInteractor.DialogType.EXCLUDED.code
    }

    fun getServicesDialogs(): LiveData<List<ServicesDialog>> {
        return offers
    }

    fun cancelTrip(value: KeyValue?) {
        cancelJob?.cancel()
        cancelJob = launch {
            // Analytics are sent before the request; the offer count falls back to 0 when the live
            // offer list has no value.
            tripAnalytics.onCancelTrip(
                authInteractor.getUser()?.settings?.enabled == true,
                getAuctionOffers().value?.size ?: 0,
                getStatus().speedUpInfo != null,
            )
            // "80" is the reason sent when no cancel reason was chosen
            val result = tripRepository.cancelTrip(getStatus().id, getStatus().state, value ?: KeyValue("80", ""))
            // Progress is cleared whether or not a result came back.
            progressState.postValue(false)
            // A non-null result is reported with its own success flag even when that flag is
            // false; only a null result counts as an error, and that case sends null to
            // driverMessageState.
            if (result != null) {
                tripAnalytics.onCancelTripResult(
                    success = result.success,
                    status = getStatus().id,
                    sizeAuction = getAuctionOffers().value?.size ?: 0,
                    speedUp = getStatus().speedUpInfo != null,
                )
                val message = result.message
                // Null or blank server messages are not forwarded, so the previous driver message
                // stays.
                if (!message.isNullOrBlank()) {
                    driverMessageState.postValue(message)
                }
            } else {
                tripAnalytics.onCancelTripError()
                driverMessageState.postValue(null)
            }
        }
    }

    @JvmName("statusTextLive")
    fun getStatusText(): LiveData<String> {
        return statusText
    }

    fun changePrice(price: String, context: Context) {
        // Runs changePriceSuspend in a coroutine; nothing is returned here, so callers observe the
        // outcome through the view model's fields.
        launch {
            changePriceSuspend(price, context)
        }
    }

    fun getPriceEvents(): LiveData<Unit> {
        return finishEvent
    }

    fun publishDriverPhoto() {
        // Publishes only when a photo URL exists; a missing driver name becomes "" so the pair
        // never carries null.
        status.driverPhoto?.url?.let {
            driverPhotoData.value = it to (status.driverName ?: "")
        }
    }

    fun getNavigationEvents(): LiveData<Triple<Boolean, String, Pair<String, Intent>?>> {
        return intentLiveData
    }

    fun getTripCount(): Int {
        // A null trip count is read as 0.
        return status.tripCount ?: 0
    }

    fun findSpeedUpDialog(): ServicesDialog? {
        // Returns the first dialog whose type is exactly "SPEED_UP_SEARCH", or null when the
        // status has no dialog list or none match.
        val dialogs = status.servicesDialogs ?: return null
        var result: ServicesDialog? = null
        for (dialog in dialogs) {
            if (dialog.type == "SPEED_UP_SEARCH") {
                result = dialog
                break
            }
        }
        return result
    }

    fun createFavorite(
        title: String?,
        options: ArrayList<Option>?,
        deliveryInfo: DeliveryInfo?,
    ) {
        // The exception handler sets the flag to false to false, so a thrown failure leaves the
        // same state as a rejected save.
        launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ ->
            inProgressTrigger.postValue(false to false)
        }) {
            // The flag becomes true to true before a fixed 500 ms pause that precedes any lookup
            // or request.
            inProgressTrigger.postValue(true to true)
            delay(500L)

            // Works on a clone, so the options and delivery info set here do not alter the live
            // status.
            val clearStatus = getStatus().clone().apply {
                setOptions(options)
                this.deliveryInfo = deliveryInfo
            }
            // A matching saved favorite is updated in place, and its name is replaced even by a
            // null or blank title; otherwise a new template is built from the clone, taking the
            // title only when it is not blank.
            val savedTemplate = favoritesInteractor.findFavorite(clearStatus)
            if (savedTemplate != null) {
                savedTemplate.name = title
                savedTemplate.setOptions(options)
                savedTemplate.setDeliveryInfo(deliveryInfo)
            }
            val template = savedTemplate ?: clearStatus.toTemplate().apply {
                if (!title.isNullOrBlank()) {
                    name = title
                }
            }
            // Trace: on success favorites are reloaded and the flag becomes true to false; an
            // updated favorite or a blank title stops there, and only a newly named favorite
            // reaches favoriteCreatedEvent.
            val res = favoritesInteractor.saveFavorite(template.toRequest())
            if (res != null && res.success) {
                favoritesInteractor.loadFavorites(true)
            }
            if (res != null && res.success) {
                inProgressTrigger.postValue(true to false)
                if (savedTemplate != null || title.isNullOrBlank()) {
                    return@launch
                }
                // A new favorite was stored: read it back to report its name
                val createdTemplate = favoritesInteractor.findFavorite(clearStatus)
                // prepare runs before the name is read; if the lookup finds nothing, the event
                // carries a null name.
                createdTemplate?.prepare()
                favoriteCreatedEvent.postValue(res.message to createdTemplate?.name)
            } else {
                // On failure both flags drop to false, and the response message goes to
                // toastMessageEvent; it is null when there was no response.
                inProgressTrigger.postValue(false to false)
                toastMessageEvent.postValue(res?.message)
            }
        }
    }

    private val priceDetailsState = MutableLiveData<PriceDetails>()

    /**
     * Because the set is a `HashSet`, adding a tag that is already present leaves it unchanged.
     */
    private val hiddenPanels: MutableSet<String> = HashSet()

    fun addTag(tag: String) {
        hiddenPanels.add(tag)
    }

    /**
     * The getters of properties above; each function has a JVM name of its own, as the property's
     * getter has the plain one.
     */
    @JvmName("trackOrderLive")
    fun getTrackOrder(): LiveData<TrackOrder> = trackOrder

    @JvmName("auctionOffersLive")
    fun getAuctionOffers(): LiveData<List<AuctionOffer>> = auctionOffers

    /**
     * Like the getters below, this returns a `lateinit` stream and throws if it is called before the
     * stream is assigned.
     */
    private lateinit var refreshEvent: LiveData<Unit>
    fun getRefreshEvent(): LiveData<Unit> = refreshEvent

    private lateinit var closeEvent: LiveData<Unit>
    fun getCloseEvent(): LiveData<Unit> = closeEvent

    private lateinit var orderDetailsEvent: LiveData<Triple<Long, String, String>>
    fun getOrderDetailsEvent(): LiveData<Triple<Long, String, String>> = orderDetailsEvent

    private lateinit var title: LiveData<String>
    fun getTitle(): LiveData<String> = title

    private lateinit var subtitle: LiveData<String>
    fun getSubtitle(): LiveData<String> = subtitle

    private lateinit var panelState: LiveData<Pair<Boolean, Boolean>>
    fun getPanelState(): LiveData<Pair<Boolean, Boolean>> = panelState

    private lateinit var statusUpdates: LiveData<Status>
    fun getStatusUpdates(): LiveData<Status> = statusUpdates

    fun addRecentTrip() {
        // The order id is added to the repository's set of tracked orders.
        routeRepository.getTrackedOrderIds().add(status.id)
    }

    /**
     * Loads the current trip's track order; loadTrackOrder below starts the screen's own load.
     */
    suspend fun loadTrackOrderSuspend(): TrackOrder? = routeRepository.loadTrackOrder(status.id)

    /**
     * The tariff ids are resolved and only the first match is kept, or null if none match.
     */
    fun getTariff(): Tariff? = tariffsInteractor.getTariffs(status.tariffIds).firstOrNull()

    fun selectOffer(offerId: String) {
        auctionInteractor.selectOffer(offerId)
    }

    suspend fun getSpeedUpSearchDataset(): SpeedUpResponse? {
        // There are three ways to get null: speed-up is unavailable for this order, the remote flag is
        // off, or the API returns nothing.
        if (!status.speedUpAvailable)
            return null

        // the remote flag is accepted as "1", "yes" or "true" in any case
        val cached = remoteConfig.getCachedString("speedSearchNewPanel")?.lowercase()
        // For example, "TRUE" lowercases to "true" and enables the panel. "on" or a missing value
        // gives false.
        val isSpeedUp = cached == "1" || cached == "yes" || cached == "true"
        if (!isSpeedUp)
            return null

        val response = api.getSpeedUpSearchDataset(status.id)

        if (response != null) {
            // Only the order's first tariff id is looked up, and the resulting class name is copied onto
            // the response.
            val tariffClass = tariffsInteractor.getTariffClass(status.tariffIds?.firstOrNull())
            response.tariffName = tariffClass?.name
        }

        return response
    }

    fun createTicketOrOpenExists() {
        launch {
            ticketLoading.postValue(true)
            // A null ticket list is treated like an empty one.
            val tickets = ticketsInteractor.getOrderTickets(status.id) ?: emptyList()
            if (tickets.isNotEmpty()) {
                // a single ticket is opened directly, several ones are shown as a list
                if (tickets.size == 1)
                    // With one ticket that ticket is opened; with three, the order id is sent so the list
                    // can be shown.
                    openTicketEvent.postValue(tickets.first())
                else
                    openTicketsEvent.postValue(status.id)
                ticketLoading.postValue(false)
                return@launch
            }

            // When the order has no tickets, creating one is offered only if at least one ticket subject
            // exists.
            val subjects = ticketsInteractor.getTicketSubjects()
            if (!subjects.isNullOrEmpty())
                createTicketEvent.postValue(Unit)
            ticketLoading.postValue(false)
        }
    }

    fun declineOffer(offerId: String) {
        launch {
            // The analytics event records how many offers there were before this decline.
            tripAnalytics.onDeclineOffer(auctionInteractor.getOffers().size)
            val response = auctionInteractor.declineOffer(status.id, offerId)
            // The offer stream is reloaded only when the decline succeeds, but the message is forwarded
            // in every case, even when it is null.
            if (response != null && response.success)
                _auctionOffers.postValue(auctionInteractor.getOffers())
            toastMessageEvent.postValue(response?.message)
        }
    }

    fun editTrip(tab: String?, expanded: Boolean) {
        launch(Dispatchers.IO) {
            val city = this@TripViewModel.city
            // If the order's city is already current, editing starts right away without a city switch.
            if (city != null && status.cityId == city.id) {
                editTripEvent.postValue(Triple(status.id, tab, expanded))
                return@launch
            }

            // the order's city has to be selected before editing
            cityLoading.postValue(true)
            val job = citiesInteractor.selectCityById(status.cityId)
            // `invokeOnCompletion` fires when the city selection finishes, whether normally or by
            // failure or cancellation, and only then does editing begin.
            job?.invokeOnCompletion {
                cityLoading.postValue(false)
                editTripEvent.postValue(Triple(status.id, tab, expanded))
            }
        }
    }

    fun editTripComplete(keepCity: Boolean) {
        launch {
            val city = citiesInteractor.getCurrentState().city
            // When the city should be kept, or it did not change, editing finishes immediately.
            if (keepCity) {
                completeEditTrip(true)
                return@launch
            }
            if (city?.id == this@TripViewModel.city.id) {
                completeEditTrip(true)
                return@launch
            }

            // the city changed while editing, so the previous one is restored
            cityLoading.postValue(true)
            val job = citiesInteractor.selectCity(this@TripViewModel.city)
            job?.invokeOnCompletion {
                cityLoading.postValue(false)
                completeEditTrip(true)
            }
        }
    }

    private val progressState: MutableLiveData<Boolean> = _isLoading

    val cancelEnabled: LiveData<Boolean> = buttonVisible

    val closeTrip: LiveData<Unit> = closeEventSource

    val cancelState: LiveData<CancelState> = MutableLiveData()

    private val cancelInfo = SingleLiveEvent<CancelTripPenaltyInfo>()

    // The services list that handleServiceButtonClick refreshes goes out through offers.
    private val servicesDialog: SingleLiveEvent<List<ServicesDialog>> = _offers

    private val titledMessageEvent = SingleLiveEvent<Pair<String, String>>()
    val titledMessage: LiveData<Pair<String, String>> = titledMessageEvent

    private val rateActionEvents = SingleLiveEvent<Triple<Long, Boolean, Boolean>>()
    val rateActionLive: LiveData<Triple<Long, Boolean, Boolean>> = rateActionEvents

    private val garageMode = MutableLiveData<Pair<Boolean, Boolean>>()
    val garageEvents: LiveData<Pair<Boolean, Boolean>> = garageMode

    val messagePair: LiveData<Pair<String, String>> = MutableLiveData()

    private val driverPageSend = SingleLiveEvent<DriverPageData>()

    private val url = SingleLiveEvent<Triple<Boolean, String, Pair<String, Intent>>>()
    val intentEvent: LiveData<Triple<Boolean, String, Pair<String, Intent>>> = url

    private val tmpEvent = SingleLiveEvent<Boolean>()

    val error2: LiveData<String> = MutableLiveData()

    val driverStatusTimerLiveData: LiveData<Pair<Long, Boolean>> = MutableLiveData()

    val servicesDialogPopUpDriverEvents: LiveData<Unit> = MutableLiveData()

    val lastLocation: LiveData<Pair<Int, Float>> = distance

    /** Обработка нажатия на кнопку услуги */
    fun handleServiceButtonClick(
        dialogInfo: ServicesDialog,
        context: Context
    ): Boolean {
        // Case-insensitive match on the service code; only this service is handled here and
        // returns true, every other code is delegated to the repository and returns false.
        if (RouteAchieved.UserData.serviceId.equals(dialogInfo.code, true)) {
            launch {
                progressState.value = true

                delay(500L)
                val result = routeRepository.sendUserData(
                    RouteAchieved.UserData(
                        getStatus().id,
                        context.getString(R.string.IamAlreadyOut)
                    )
                )

                // The success text is shown only when sending succeeded, but the trip is reloaded
                // and the spinner cleared either way.
                if (result) {
                    errorMessage.value = context.getString(R.string.ClientOutSendedToDriver)
                }

                //после отправки сообщения запрашиваем поездку и обновляем список услуг
                val trip = tripsInteractor.loadTrip(getStatus().id)
                if (trip != null) {
                    // If the loaded trip is not a Status, the cast gives null, so null is posted
                    // rather than the old list being kept.
                    servicesDialog.value = (trip as? Status)?.services
                }
                progressState.value = false
            }
            return true
        }

        // Passes the first service id, or null when the list is null or empty.
        tripRepository.onServiceClick(dialogInfo, status.id, status.serviceIds?.firstOrNull())
        return false
    }

    override fun onTripsUpdated(actives: List<Trip>?) {
        reloadTrip(false)
        loadTrackOrder()
    }

    fun init(intent: Intent?): Job {
        return launch {
            // A null intent keeps an already resolved id, for example init(null) with tripId 42
            // stays on 42; otherwise the id is read from the intent.
            tripId = if (intent == null && tripId != -1L) tripId else TripIntentHelper.getTripId(intent)

            if (tripId == -1L) {
                _closeEventSource.value = Unit
                // Cancels this coroutine after signalling close so nothing below runs for a
                // missing trip.
                cancel()
                return@launch
            }

            var details: Status? = null
            val trips = asStatusList(memoryCache.get("Trips") as? List<*>)
            val foundTrip = trips?.find { item -> item.id == tripId }

            if (foundTrip != null) {
                // The cached track order for this trip id seeds the remaining distance before any
                // network call.
                val trackOrderMap = memoryCache.get("TripDetails") as? Map<*, *>
                val foundTrackOrder = trackOrderMap?.get(tripId) as TrackOrder?
                setCachedRemainingDistance(foundTrackOrder?.remainingDistance)

                // A clone is used rather than the cached instance itself.
                details = foundTrip.clone()
            }

            if (details == null) {
                // Runs only on a cache miss, on the IO dispatcher, so the caller's thread is not
                // blocked.
                details = withContext(Dispatchers.IO) {
                    loadStatusInBackground()
                }
            }

            // A load that returns nothing or a trip with id -1 closes the screen just like a
            // missing id.
            if (details == null || details.id == -1L) {
                _closeEventSource.value = Unit
                cancel()
                return@launch
            }

            applyStatus(details)
            // From now on a change of the kept trips reloads this one (onTripsUpdated)
            tripsInteractor.addCallback(this@TripViewModel)

            val etaFlow = etaUpdatesUseCase.observe(details.id)
            // Collection is launched in the view model's own scope, so updates keep arriving until
            // that scope is cancelled.
            etaFlow.onEach(StatusFlowCollector(this@TripViewModel)).launchIn(this@TripViewModel)

            applyStatusUpdate(details)
        }.also {
            initJob = it
        }
    }

    override fun onCleared() {
        tripsInteractor.removeCallback(this)
        super.onCleared()
    }

    fun loadTrackOrder() {
        // Requires no running request, not disposed, and a resolved trip id.
        if (activeJob?.isActive != true && !isDisposed && status.id != -1L) {
            activeJob = launch {
                try {
                    val trackOrder = tripsInteractor.loadTrackOrder(getStatus().id, TrackOrderCallback(this@TripViewModel))

                    if (trackOrder != null) {
                        saveDetailsFrom(trackOrder)
                        _order.value = trackOrder
                        val statusFromServer = getStatus().statusCode
                        val statusFromSocket = trackOrder.statusCode

                        // Example: server code "A", track code "B", network connected and the
                        // cached flag not "0" triggers a forced reload and a call event carrying
                        // both codes.
                        if (webSocketInteractor.isConnected() && statusFromServer != statusFromSocket && remoteConfig.getCachedString("enabledProcessingStatusMismatch") != "0") {
                            //При расхождении статусов поездки и трека
                            //запрашиваем актуальную поездку и отображаем сообщение
                            setRemainingDistanceShown(true)
                            requestReload(true)
                            statusMismatchEvent.value = Triple(getStatus().id, statusFromServer, statusFromSocket)
                        }
                    } else
                        _order.value = null

                } catch (e: CancellationException) {
                    // Rethrown so coroutine cancellation propagates instead of being treated as a
                    // failed load.
                    throw e
                } catch (e: Exception) {
                    // Any other failure clears the track order, the same as a null result.
                    _order.value = null
                }
            }
        }
        isDisposed = false
    }

    fun onTicketMethodClick() {
        launch {
            // Returns silently when no payment type is found, so no event is posted.
            val paymentType = invokeFindTicketType("6") ?: return@launch
            _keyValueEvent.value = getStatus().id to paymentType
        }
    }

    fun sendRating(rating: Boolean, isPenalty: Boolean) {
        // Event order is trip id, rating, penalty flag.
        rateActionEvents.value = Triple(status.id, rating, isPenalty)
    }

    fun getPartyName(client: Boolean): String? {
        // true builds the second delivery address, false the first.
        return if (client) buildSecondDeliveryAddress() else buildDeliveryAddress()
    }

    fun sendMessage(text: String?, isDriver: Boolean) {
        val trip = status
        // Messages are dropped when no trip is resolved or the trip is finished.
        if (trip.id == -1L || trip.isFinished) {
            return
        }
        editTrip(text, isDriver)
    }

    private val loadingData = MutableLiveData<Boolean>()

    private val cancelDialogState: LiveData<Boolean> = cancelDialogVisible

    private val doubleMessageResponseData = MutableLiveData<Pair<SuccessDoubleMessageResponse, Boolean>>()

    val doubleMessageResponse: LiveData<Pair<SuccessDoubleMessageResponse, Boolean>> = doubleMessageResponseData

    private val confirmPaymentEvents = SingleLiveEvent<Boolean>()

    val confirmPaymentLive: LiveData<Boolean> = confirmPaymentEvents

    private val errorState: LiveData<Exception> = MutableLiveData()

    val tripStatusUpdates: LiveData<Triple<Long, Boolean, Boolean>> = MediatorLiveData()

    // first: trip is in favorites, second: request in progress
    private val inProgressTrigger = MutableLiveData<Pair<Boolean, Boolean>>()

    val favoriteState: LiveData<Pair<Boolean, Boolean>> = inProgressTrigger

    private val messageTrigger = SingleLiveEvent<Pair<String, String>>()

    private val messageState: LiveData<Pair<String, String>> = messageTrigger

    private val offer = SingleLiveEvent<OfferState>()

    val offerLive: LiveData<OfferState> = offer

    /**
     * Marks the driver as paid locally, then on the server. A non-null response sends its message
     * to dismissTrigger, and a null response posts null to errorEvents.
     */
    fun pay2DriverPaid() {
        launch {
            tripAnalytics.onPay2DriverPaid()
            // The local record above is written before this call, so it remains even when the
            // server response is null.
            val response = tripRepository.pay2DriverPaid(status.id)
            if (response != null) dismissTrigger.postValue(response.message)
            else errorEvents.postValue(null)
        }
    }

    fun createAddressSearchIntent(context: Context): Intent? {
        val points = status.routePoints
        // True only when canEditDestination is explicitly false, so a null allowedChanges leaves
        // destination editing open. If a second route point also exists, no search screen is
        // offered.
        val destinationLocked = status.allowedChanges?.canEditDestination == false
        if (destinationLocked && points.getOrNull(1) != null) {
            return null
        }
        // Here a null flag counts as allowed and only an explicit false blocks. When it blocks,
        // any route with two or more points returns null, for example a pickup plus one
        // destination.
        val allowAddPoints = status.allowedChanges?.canAddPoints != false
        if (!allowAddPoints && 1 < points.size) {
            return null
        }
        val stops = status.routePoints
        val intent = Intent(context, AddressSearchActivity::class.java).apply {
            putExtra("extraTariffIds", status.tariffIds?.toIntArray())
            putExtra("extraNumberOfPoints", stops.size)
            // Index 1 targets the first point after pickup. The previous address is that point
            // when it exists, or null for a single-point route.
            putExtra("extraPointIndex", 1)
            putExtra("extraPreviousAddress", stops.getOrNull(1))
            putParcelableArrayListExtra("extraNeighbourAddresses", arrayListOf<Parcelable>())
            putExtra("extraShowNearDrivers", true)
        }
        return intent
    }

    fun prepareFavorite() {
        launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }) {
            val message = (status.description ?: status.defaultDescription)
                ?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY).toString() }

            // Any one of three things is enough: description text left after HTML stripping, a
            // non-blank comment, or at least one option with a non-null value. A description made
            // only of tags strips to blank and does not count.
            val isRequirePointsValid = !message.isNullOrBlank() ||
                    !status.comment.isNullOrBlank() ||
                    !status.getOptions(true)?.filter { it.value != null }.isNullOrEmpty()

            if (isRequirePointsValid) {
                offer.postValue(
                    OfferState(
                        null,
                        message,
                        status.comment,
                        status.getOptions(true)?.filterTo(ArrayList()) { it.value != null },
                        status.deliveryInfo
                    )
                )
            } else {
                // This passes the full option list, including options without values. If
                // getOptions returns something that is not an ArrayList, an empty list is used
                // instead.
                setFavoriteState(
                    null,
                    status.getOptions(true) as? ArrayList<Option> ?: arrayListOf(),
                    status.deliveryInfo
                )
            }
        }
    }

    /**
     * Repeats the check in prepareFavorite, but runs on the caller's thread and emits to
     * offerState or confirmPaymentEvents instead of offer. The checkbox choice is carried through
     * either path.
     */
    fun confirmPayment(isCheckSelected: Boolean) {
        // The choice is recorded before deciding which event to emit, so it is stored on both
        // paths.
        tripAnalytics.onConfirmPayment(getPaymentMethod(status), getTariff(), isCheckSelected)
        // Requires points:
        val points = status.getOptions(true)?.filterTo(ArrayList()) { it.value != null }
        val message = (status.description ?: status.defaultDescription)
            ?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY).toString() }
        val hasPoints =
            !message.isNullOrBlank() ||
                    !status.comment.isNullOrBlank() ||
                    !points.isNullOrEmpty()
        if (hasPoints) {
            offerState.postValue(
                OfferState(
                    isCheckSelected, message,
                    status.comment, points,
                    status.deliveryInfo
                )
            )
        } else {
            confirmPaymentEvents.postValue(isCheckSelected)
        }
    }

    /**
     * Falls back to 50 points when the repository returns no limit.
     */
    val pointsLimit: Int
        get() = tripRepository.getPointsLimit() ?: 50

    /**
     * Failure paths, including exceptions caught by the handler, keep the first value true and
     * only clear the in-progress flag.
     */
    fun removeTripFromFavorites() {
        launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ ->
            inProgressTrigger.postValue(true to false)
        }) {
            inProgressTrigger.postValue(true to true)
            // Keeps the in-progress state visible for half a second before any lookup or network
            // work.
            delay(500L)
            val template = currentTripFavoritesUseCase.getTemplate(status)
            if (template == null) {
                inProgressTrigger.postValue(true to false)
                return@launch
            }
            // A template without an id is sent as id 0.
            val response = currentTripFavoritesUseCase.removeTemplates(arrayListOf(template.id ?: 0L))
            if (response != null && response.success) {
                // Templates are reloaded only after a successful removal, so the getTemplate
                // lookup below sees the refreshed list.
                currentTripFavoritesUseCase.loadTemplates(true)
            }
            if (response == null || !response.success) {
                inProgressTrigger.postValue(true to false)
                dismissTrigger.postValue(response?.message)
            } else {
                // On success the favorite flag is recomputed. It becomes false if the template is
                // gone after the reload, and stays true if it still exists.
                inProgressTrigger.postValue(
                    (currentTripFavoritesUseCase.getTemplate(status) != null) to false
                )
            }
        }
    }

    private var cachedOrderId: Long? = null

    /**
     * saveDriverLocation writes this on the calling thread before it launches its coroutine, so
     * the field is volatile to keep that write visible to other threads.
     */
    @Volatile
    private var driverBearing: Double? = null

    private val progressData: LiveData<Boolean> = MutableLiveData()

    private val updateEvent: LiveData<Unit> = MutableLiveData()

    private val tripIdData: LiveData<Long> = MutableLiveData()

    private val errorData: LiveData<Exception> = MutableLiveData()

    private val statusState = MutableLiveData<Status>()

    private val etaData: LiveData<Pair<Long, Boolean>> = MutableLiveData()

    private val driverLocationState = MutableLiveData<Location>()

    private val distanceData: LiveData<Pair<Int, Float>> = MutableLiveData()

    fun saveDestAddress(destination: RoutePointResponse?) {
        if (destination == null) return
        // If any step in the block throws, this handler passes false to tripProgressState, so a
        // failed save does not leave the last value at true.
        launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ ->
            tripProgressState.postValue(false)
        }) {
            // Edits are made on a clone rather than on the status object that getStatus returns.
            val newStatus = getStatus().clone()
            tripProgressState.postValue(true)
            // The destination is the second route point: replace it or append it
            if (newStatus.routePoints.size > 1) {
                newStatus.routePoints[1] = destination
            } else {
                // With only a pickup point, the list grows from one entry to two. With an empty
                // list, the destination lands at index 0 instead.
                newStatus.routePoints.add(destination)
            }
            val currencyTemplate = tariffClassInteractor.getCurrencyTemplate(newStatus.currency)
            // The order of these steps matters. The status is stored with the currency template
            // for its currency, then saved as an order, then reloaded by id with true, and finally
            // a reload is requested with false.
            tripRepository.updateStatus(newStatus, currencyTemplate)
            saveOrderFrom(newStatus)
            tripRepository.reloadOrder(newStatus.id, true)
            requestReload(false)
            // This is reached only on success. The failure path resets the flag in the exception
            // handler.
            tripProgressState.postValue(false)
        }
    }

    fun saveDriverLocation(driverLocation: Location) {
        // The bearing is stored before the coroutine runs, so it is kept even when no tracked
        // order is found.
        driverBearing = driverLocation.bearing.toDouble()
        launch {
            val order = loadTrackOrderSuspend()
            // When there is no tracked order, the location is dropped and nothing is saved.
            if (order != null) {
                order.latitude = driverLocation.latitude
                order.longitude = driverLocation.longitude
                order.bearing = driverLocation.bearing
                saveDetailsFrom(order)
            }
        }
    }

    @JvmName("alertDataLive")
    fun getAlertData(): LiveData<Pair<String, String>> = alertData

    @JvmName("cancelResultLive")
    fun getCancelResult(): LiveData<Triple<Long, String, Boolean>> = cancelResult

    fun getTripIdData(): LiveData<Long> = tripIdData

    @JvmName("ticketDataLive")
    fun getTicketData(): LiveData<Ticket> = ticketData

    fun sendReceipt(email: String) {
        launch {
            val response = tripRepository.sendReceipt(getStatus().id, email)
            // A missing profile counts as a blank email, so the second value of the pair is true.
            val profileEmail = authInteractor.profile?.email
            tripMessageState.postValue(response to profileEmail.isNullOrBlank())
        }
    }

    override fun clearAuctionOffers() {
        // This does not empty the list itself. It republishes whatever getOffers returns at the
        // time of the call.
        _auctionOffers.postValue(auctionInteractor.getOffers())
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
                val status = order as? Status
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
            tripProgressState.postValue(true)
            // The services are copied into a new ArrayList before they are handed to the
            // repository.
            val resp = tripRepository.setServices(getStatus().id, ArrayList(services))
            // A null response reports an error with a null value and skips the reload. The
            // progress flag is set to false after either branch.
            if (resp != null) {
                toastMessageEvent.postValue(resp.message)
                requestReload(true)
            } else errorEvents.postValue(null)
            tripProgressState.postValue(false)
        }
    }

    /**
     * Snapshot read directly by publishDriverPhoto, getTripCount and findSpeedUpDialog, whereas
     * the coroutine actions read it through getStatus().
     */
    fun getStatus(): Status = status

    /** Shows a trip that was loaded or reloaded as the current status. */
    private fun applyStatus(newStatus: Status) {
        updateStatus(newStatus)
    }

    /** Takes a status update of the current trip, then loads its track order; other trips' updates are dropped. */
    private fun applyStatusUpdate(newStatus: Status) {
        if (newStatus.id != tripId) return
        updateStatus(newStatus)
        loadTrackOrder()
    }

    /** Reloads the trip; showProgress also lets an empty first answer be asked for again. */
    private fun requestReload(showProgress: Boolean) = reloadTrip(showProgress)

    /** Saves the edited trip as the order's changes. */
    private suspend fun saveOrderFrom(status: Status) {
        saveOrder(status)
    }

    /** Saves the track order's details under the current trip. */
    private fun saveDetailsFrom(trackOrder: TrackOrder) = saveDetails(trackOrder)

    /** Ends the editing of the trip; reload asks for the edited trip again. */
    private fun completeEditTrip(reload: Boolean) {
        if (reload) requestReload(true)
    }

    /**
     * Sends the trip's new price while progress shows. The server's message is shown (a fixed text
     * without an answer), and on success the trip is reloaded.
     */
    private suspend fun changePriceSuspend(price: String, context: Context) {
        progressState.postValue(true)
        val response = raiseFareRepository.changePrice(getStatus().id, price)
        progressState.postValue(false)
        toastMessageEvent.postValue(response?.message ?: context.getString(R.string.PriceNotChanged))
        if (response?.success == true) requestReload(true)
    }

    /** Saves the trip as a favorite with these options and delivery details, named by title. */
    private fun setFavoriteState(title: String?, options: ArrayList<Option>?, deliveryInfo: DeliveryInfo?) =
        createFavorite(title, options, deliveryInfo)

    /** The trip's payment method, looked up by its payment type and info. */
    private fun getPaymentMethod(trip: Status?): PaymentMethod? = paymentMethodOf(trip)

    /** The ticket type with this type code, null without one. */
    private suspend fun invokeFindTicketType(ticketType: String): KeyValue? = findTicketType(ticketType)

    /** Loads the trip of tripId; null when the answer is not a trip status. */
    private suspend fun loadStatusInBackground(): Status? = tripsInteractor.loadTrip(tripId) as? Status

    /** Shows a cached remaining distance until a status brings its own. */
    private fun setCachedRemainingDistance(remainingDistance: Float?) {
        if (remainingDistance != null) _distanceLive.postValue((status.remainingTime ?: 0) to remainingDistance)
    }

    /** Shows the current status's remaining distance and time again, or (false) stops their refresh. */
    private fun setRemainingDistanceShown(shown: Boolean) {
        if (shown) startUpdateRemainingDistanceAndTtaIfNeeded(status) else remainingInfoJob?.cancel()
    }

    /** Publishes the current status and auction offers again, for a screen that starts observing. */
    private fun refreshState() {
        publishStatus()
        clearAuctionOffers()
    }

    /** Hands each status of the trip's update flow to the view model. */
    private class StatusFlowCollector(private val viewModel: TripViewModel) : suspend (Status) -> Unit {
        override suspend fun invoke(status: Status) = viewModel.applyStatusUpdate(status)
    }

    /** Hands each track order that a load reports to the view model's order stream. */
    private class TrackOrderCallback(private val viewModel: TripViewModel) : (TrackOrder) -> Unit {
        override fun invoke(trackOrder: TrackOrder) = viewModel._order.postValue(trackOrder)
    }
}
