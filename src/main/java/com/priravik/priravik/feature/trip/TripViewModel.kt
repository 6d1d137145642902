/*
 * Holds the state of one trip screen: every value the view observes is a public read-only LiveData
 * over a private mutable holder, and one-shot signals use SingleLiveEvent. Incoming trip statuses
 * go through updateStatus, which compares each one with the previous status and decides whether
 * handleTrip must run. While a status allows it, a coroutine refreshes the remaining distance and
 * time every twenty seconds and publishes them on distanceLive. The Job fields keep running
 * coroutines so they can be checked for activity before new ones start.
 */
package com.priravik.priravik.feature.trip

import android.content.Intent
import android.location.Location
import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.b0_2
import androidx.lifecycle.s0_2
import cd.TripCallbacks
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
import com.priravik.tools.remoteconfig.RemoteConfigManager
import da.PictureCache
import dd.SingleLiveEvent
import e9.GetOrderActionsUseCase
import ea.ShowDialogsRepository
import ic.PenaltyUiState
import ic.TripUiEvent
import ic.TripUiState
import id.LocationCenter
import java.util.Locale
import kotlin.jvm.Volatile
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import la.AuctionInteractor
import la.AuctionListener
import la.AuthInteractor
import la.CalculateInteractor
import la.FavoritesInteractor
import la.PaymentsInteractor
import la.PhoneInteractor
import la.TariffsInteractor
import la.TicketsInteractor
import la.TripContactsInteractor
import la.TripFieldsHandlerManager
import la.TripPenaltyInteractor
import la.TripsInteractor
import la.TripsListener
import la.WebSocketInteractor
import lj.a_2
import na.GetRemainingTripInfoUseCase
import qa.TripAnalytics
import ri.b1_2
import u8.MemoryCache

/**
 * city is read from authInteractor while the object is constructed, so auth data must already hold
 * a city at that point.
 */
class TripViewModel(
    private val serverApi: TripApi,
    private val tripAnalytics: TripAnalytics,
    private val showDialogsRepository: ShowDialogsRepository,
    private val calculateInteractor: CalculateInteractor,
    private val webSocketInteractor: WebSocketInteractor,
    private val tripsInteractor: TripsInteractor,
    private val tripPenaltyInteractor: TripPenaltyInteractor,
    private val tripFieldsHandlerManager: TripFieldsHandlerManager,
    private val favoritesInteractor: FavoritesInteractor,
    private val paymentsInteractor: PaymentsInteractor,
    private val authInteractor: AuthInteractor,
    private val ticketsInteractor: TicketsInteractor,
    private val auctionInteractor: AuctionInteractor,
    private val tripContactsInteractor: TripContactsInteractor,
    private val phoneInteractor: PhoneInteractor,
    private val pictureCache: PictureCache,
    private val tariffsInteractor: TariffsInteractor,
    private val remoteConfig: RemoteConfigManager,
    private val locationCenter: LocationCenter,
    private val memoryCache: MemoryCache,
    private val getRemainingTripInfoUseCase: GetRemainingTripInfoUseCase,
    private val getOrderActionsUseCase: GetOrderActionsUseCase
) : BaseViewModel(), AuctionListener, TripCallbacks, TripsListener {

    companion object {
        /**
         * 20 * 1000 milliseconds is twenty seconds, the pause between two refreshes of remaining
         * distance and time.
         */
        private const val RUN_DELAY = 20 * 1000L
    }

    /**
     * Each public LiveData getter returns its private holder, so only this class can change the
     * value.
     */
    val isLoading: LiveData<Boolean>
        get() = _isLoading
    private val _isLoading: b0_2<Boolean> = b0_2()

    val actionsVisible: LiveData<Boolean>
        get() = _actionsVisible
    private val _actionsVisible: b0_2<Boolean> = b0_2()

    val auctionVisible: LiveData<Boolean>
        get() = _auctionVisible
    private val _auctionVisible: b0_2<Boolean> = b0_2()

    val closeEventSource: LiveData<Unit>
        get() = _closeEventSource
    private val _closeEventSource = b0_2<Unit>()

    val state: LiveData<TripUiState>
        get() = _state

    private val _state: b0_2<TripUiState> = b0_2()

    val inProgress: LiveData<Boolean>
        get() = _inProgress

    /**
     * inProgress and the other SingleLiveEvent fields carry one-shot signals, while the b0_2
     * holders keep a value.
     */
    private val _inProgress = SingleLiveEvent<Boolean>()

    private val _cancelResult = SingleLiveEvent<Triple<Long, String, Boolean>>()
    val cancelResult: LiveData<Triple<Long, String, Boolean>>
        get() = _cancelResult

    private val _statusText = SingleLiveEvent<String>()
    val statusText: LiveData<String>
        get() = _statusText

    /**
     * closeTripLive reads _closeTripData, while closeTripData below reads _closeTripLive, so the
     * names are crossed between field and getter.
     */
    private val _closeTripData = SingleLiveEvent<Unit>()
    val closeTripLive: LiveData<Unit>
        get() = _closeTripData

    private val _closeTripLive = SingleLiveEvent<Unit>()
    val closeTripData: LiveData<Unit>
        get() = _closeTripLive

    private val _searchStarted = SingleLiveEvent<Boolean>()
    val searchStarted: LiveData<Boolean>
        get() = _searchStarted

    private val _favoriteResult = b0_2<Pair<SuccessDoubleMessageResponse, Boolean>>()
    val favoriteResult: LiveData<Pair<SuccessDoubleMessageResponse, Boolean>>
        get() = _favoriteResult

    private val _cancelPenaltyState: b0_2<PenaltyUiState> = b0_2()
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

    private val _trackOrder: b0_2<TrackOrder> = b0_2()
    val trackOrder: LiveData<TrackOrder>
        get() = _trackOrder

    private val _alertData = SingleLiveEvent<Pair<String, String>>()
    val alertData: LiveData<Pair<String, String>>
        get() = _alertData

    private val _receiptResult: b0_2<Status> = b0_2()
    val receiptResult: LiveData<Status>
        get() = _receiptResult

    /**
     * An id of -1 means no status has arrived yet, and updateStatus treats it as a reason to
     * refresh the screen.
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
    private val _auctionOffers: b0_2<List<AuctionOffer>> = b0_2(emptyList())
    val auctionOffers: LiveData<List<AuctionOffer>>
        get() = _auctionOffers

    private val _priceDetails: b0_2<PriceDetails> = b0_2()
    val priceDetails: LiveData<PriceDetails>
        get() = _priceDetails

    private val _tripTitle: b0_2<String> = b0_2()
    val tripTitle: LiveData<String>
        get() = _tripTitle

    private val _tripSubtitle: b0_2<String> = b0_2()
    val tripSubtitle: LiveData<String>
        get() = _tripSubtitle

    private val _rateTripEvent = SingleLiveEvent<Triple<Long, Boolean, Boolean>>()
    val rateTripEvent: LiveData<Triple<Long, Boolean, Boolean>>
        get() = _rateTripEvent

    private val _tripDeletedEvent = SingleLiveEvent<Unit>()
    val tripDeletedEvent: LiveData<Unit>
        get() = _tripDeletedEvent

    private val _shareState = b0_2<Pair<Boolean, Boolean>>()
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

    private val _mapUpdateEvent = b0_2<Unit>()
    val mapUpdateEvent: LiveData<Unit>
        get() = _mapUpdateEvent

    /**
     * Stays -1 until a trip id is assigned.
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

    private var initJob: Job? = null

    private var calculateJob: Job? = null

    private var cancelDialogJob: Job? = null

    private var activeJob: Job? = null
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
            remainingInfoJob = launch(b1_2.d()) {
                // The loop ends when its coroutine is cancelled.
                while (isActive) {
                    // A failed refresh is caught and handed to a_2.a.c, so one failure does not
                    // end the loop.
                    runCatching { updateRemainingDistanceAndTta() }.exceptionOrNull()?.let { a_2.a.c(it) }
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
            _distanceLive.n((status.remainingTime ?: 0) to (status.remainingDistance ?: 0f))
        }
    }

    private val _driverLongLat: b0_2<Location> = b0_2()
    /**
     * driverLocation is built from _driverLongLat through s0_2.a instead of a plain getter.
     */
    val driverLocation: LiveData<Location> = s0_2.a(_driverLongLat)

    val distanceLive: LiveData<Pair<Int, Float>>
        get() = _distanceLive

    /**
     * The pair is remaining time (Int) then remaining distance (Float); both the refresh loop and
     * static status values write it.
     */
    private val _distanceLive = b0_2<Pair<Int, Float>>()

    /**
     * LinkedHashSet keeps insertion order and ignores a panel name that is added twice.
     */
    private val shownPanels: MutableSet<String> = LinkedHashSet()
}
