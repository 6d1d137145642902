/*
 * Drives the screen for one trip and exposes its results to the UI as LiveData and one-shot
 * events. init resolves the trip id from an Intent. It prefers a trip cloned from the in-memory
 * cache under "Trips" and loads in the background only on a cache miss. It then applies the status
 * and starts collecting updates for that id. Trip-list callbacks reload the trip and the track
 * order. loadTrackOrder compares the trip's status code with the track's, and when they differ it
 * requests a reload and raises an event. Calls that read status should follow init, because status
 * starts as a default Status() and tripId starts at -1.
 */
package com.priravik.priravik.feature.trip

import android.content.Context
import android.content.Intent
import android.location.Location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cache.MemoryCache

import com.priravik.base.R
import com.priravik.priravik.api.TripApi
import com.priravik.priravik.feature.core.BaseViewModel
import com.priravik.priravik.struct.CancelTripPenaltyInfo
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.PriceDetails
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.status.ServicesDialog
import com.priravik.priravik.struct.status.Status

import domain.AuctionInteractor
import domain.AuthInteractor
import domain.FavoritesInteractor
import domain.RouteAchieved
import domain.RouteRepository
import domain.TariffLocator
import domain.TariffRepository
import domain.TripStateCallback
import domain.TripsCallback

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import livedata.SingleLiveEvent

import messages.MessagesListener

import model.Trip

import repository.TripRepository

import settings.SettingsStore

import tripstate.CancelState
import tripstate.DriverPageData
import tripstate.TripIntentHelper
import tripstate.TripState

import util.asStatusList

/**
 * Implements the trips, messages and trip-state callbacks, so it receives those notifications in
 * addition to the screen's own calls.
 */
class TripViewModel(
    private val tripApi: TripApi,
    private val tripRepository: TripRepository,
    private val settingsStore: SettingsStore,
    private val routeRepository: RouteRepository,
    private val favoritesInteractor: FavoritesInteractor,
    private val tariffRepository: TariffRepository,
    private val authInteractor: AuthInteractor,
    private val auctionInteractor: AuctionInteractor,
    private val tariffLocator: TariffLocator,
    private val analytics: MemoryCache
) : BaseViewModel(), TripsCallback, MessagesListener, TripStateCallback {
    /**
     * Holds the current track-order request; loadTrackOrder starts a new one only when this is
     * null or no longer active, so requests never overlap.
     */
    private var activeJob: Job? = null

    /**
     * Keeps the job from the latest init so callers can wait for it or cancel it; only init
     * assigns it.
     */
    var initJob: Job? = null
        private set

    /**
     * Volatile, so a write from one thread is visible to the check in loadTrackOrder on another.
     */
    @Volatile
    private var isDisposed: Boolean = false

    /**
     * Starts as a default Status; sendMessage, sendRating and the service click read its id, and
     * loadTrackOrder skips work while that id is -1.
     */
    private var status: Status = Status()
    /**
     * -1 means no trip has been resolved; init closes the screen when the id is still -1 after
     * reading the intent.
     */
    private var tripId: Long = -1

    private val progressState = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = progressState

    private val buttonVisible = MutableLiveData<Boolean>()
    val cancelEnabled: LiveData<Boolean> = buttonVisible

    private val closeEventSource = MutableLiveData<Unit>()
    val closeTrip: LiveData<Unit> = closeEventSource

    val state: LiveData<TripState> = viewState

    val cancelResult: LiveData<Triple<Long, String, Boolean>> = cancelResultEvent

    private val errorMessage = SingleLiveEvent<String>()
    val error: LiveData<String> = errorMessage

    val cancelState: LiveData<CancelState> = cancelStateEvent

    private val cancelInfo = SingleLiveEvent<CancelTripPenaltyInfo>()

    private val servicesDialog = SingleLiveEvent<List<ServicesDialog>>()

    val keyValue: LiveData<Pair<Long, KeyValue>> = keyValueEvents

    val elapsedTime: LiveData<Long> = elapsedTimeEvents

    private val errorEvents = SingleLiveEvent<Exception>()
    val errorLiveData: LiveData<Exception> = errorEvents

    private val titledMessageEvent = SingleLiveEvent<Pair<String, String>>()
    val titledMessage: LiveData<Pair<String, String>> = titledMessageEvent

    val priceDetails: LiveData<PriceDetails> = priceDetailsEvents

    private val rateActionEvents = SingleLiveEvent<Triple<Long, Boolean, Boolean>>()

    private val garageMode = MutableLiveData<Pair<Boolean, Boolean>>()
    val garageEvents: LiveData<Pair<Boolean, Boolean>> = garageMode

    val messagePair: LiveData<Pair<String, String>> = messagePairEvent

    private val driverPageSend = SingleLiveEvent<DriverPageData>()

    private val url = SingleLiveEvent<Triple<Boolean, String, Pair<String, Intent>>>()
    val intentEvent: LiveData<Triple<Boolean, String, Pair<String, Intent>>> = url

    private val tmpEvent = SingleLiveEvent<Boolean>()

    val error2: LiveData<String> = activity

    val driverStatusTimerLiveData: LiveData<Pair<Long, Boolean>> = driverStatusTimer

    private val callEvent = SingleLiveEvent<Triple<Long, String, String>>()

    val servicesDialogPopUpDriverEvents: LiveData<Unit> = servicesDialogPopUpDriver

    private val distance = MutableLiveData<Location>()

    val lastLocation: LiveData<Pair<Int, Float>> = distanceMutableLiveData2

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
                val tmpTrip = tripsInteractor.loadTrip(getStatus().id)
                if (tmpTrip != null) {
                    // If the loaded trip is not a Status, the cast gives null, so null is posted
                    // rather than the old list being kept.
                    servicesDialog.value = runCatching { tmpTrip as? Status }.getOrNull()?.services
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

    companion object

    fun init(intent: Intent?): Job {
        return launch {
            // A null intent keeps an already resolved id, for example init(null) with tripId 42
            // stays on 42; otherwise the id is read from the intent.
            tripId = if (intent == null && tripId != -1L) tripId else TripIntentHelper.getTripId(intent)

            if (tripId == -1L) {
                closeEventSource.value = Unit
                // Cancels this coroutine after signalling close so nothing below runs for a
                // missing trip.
                cancel()
                return@launch
            }

            var details: Status? = null
            val trip = asStatusList(analytics.get("Trips") as? List<*>)
            val foundTrip = trip?.find { item -> item.id == tripId }

            if (foundTrip != null) {
                // The cached track order for this trip id seeds the remaining distance before any
                // network call.
                val trackOrderMap = analytics.get("TripDetails") as? Map<*, *>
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
                closeEventSource.value = Unit
                cancel()
                return@launch
            }

            applyStatus(details)

            val etaFlow = tripUpdatesRepository.observe(details.id)
            // Collection is launched in the view model's own scope, so updates keep arriving until
            // that scope is cancelled.
            etaFlow.onEach(StatusFlowCollector(this@TripViewModel)).launchIn(this@TripViewModel)

            applyStatusUpdate(details)
        }.also {
            initJob = it
        }
    }

    fun loadTrackOrder() {
        // Requires no running request, not disposed, and a resolved trip id.
        if (activeJob?.isActive != true && !isDisposed && status.id != -1L) {
            activeJob = launch {
                try {
                    val trackOrder = tripsInteractor.loadTrackOrder(getStatus().id, TrackOrderCallback(this@TripViewModel))

                    if (trackOrder != null) {
                        saveDetailsFrom(trackOrder)
                        orderState.value = trackOrder
                        val statusFromServer = getStatus().statusCode
                        val statusFromSocket = trackOrder.statusCode

                        // Example: server code "A", track code "B", network connected and the
                        // cached flag not "0" triggers a forced reload and a call event carrying
                        // both codes.
                        if (connectionMonitor.isConnected() && statusFromServer != statusFromSocket && remoteConfigManager.getCachedString("enabledProcessingStatusMismatch") != "0") {
                            //При расхождении статусов поездки и трека
                            //запрашиваем актуальную поездку и отображаем сообщение
                            setRemainingDistanceShown(true)
                            requestReload(true)
                            callEvent.value = Triple(getStatus().id, statusFromServer, statusFromSocket)
                        }
                    } else
                        orderState.value = null

                } catch (e: CancellationException) {
                    // Rethrown so coroutine cancellation propagates instead of being treated as a
                    // failed load.
                    throw e
                } catch (e: Exception) {
                    // Any other failure clears the track order, the same as a null result.
                    orderState.value = null
                }
            }
        }
        isDisposed = false
    }

    fun onTicketMethodClick() {
        launch {
            // Returns silently when no payment type is found, so no event is posted.
            val paymentType = invokeFindTicketType("6") ?: return@launch
            keyValueEvents.value = getStatus().id to paymentType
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
}
