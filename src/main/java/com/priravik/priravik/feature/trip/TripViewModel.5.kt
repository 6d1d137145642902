/*
 * Holds the state of one trip screen and routes user actions to the API, repositories and
 * interactors, turning their results into one-shot events and live data for the view. startTrip
 * registers this object as a listener on analytics, the auction interactor and the route
 * repository, reloads the trip and reports route details back through a callback. stopTrip removes
 * the same listeners, so the two calls are meant to be paired. Every request is keyed by
 * status.id. Several public LiveData getters are read-only aliases of private events, so one
 * emission can surface under more than one name.
 */
package com.priravik.priravik.feature.trip

import analytics.Analytics
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priravik.priravik.api.TripApi
import com.priravik.priravik.feature.core.BaseViewModel
import com.priravik.priravik.struct.CancelTripPenaltyInfo
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.route_meta.RouteMeta
import com.priravik.priravik.struct.status.ServicesDialog
import com.priravik.priravik.struct.status.Status
import com.priravik.tools.remoteconfig.RemoteConfigManager
import common.StatusListener
import events.SingleLiveEvent
import interactor.AuctionInteractor
import interactor.AuctionListener
import interactor.FavoritesInteractor
import interactor.OrderManager
import interactor.PaymentMethodsInteractor
import interactor.RouteListener
import interactor.RouteRepository
import interactor.TariffRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import repository.TripRepository
import search.SpeedUpMode
import settings.SettingsStore
import state.OfferState
import state.TariffOffer
import tf.p_2

class TripViewModel(
    private val api: TripApi,
    private val tripRepository: TripRepository,
    private val settingsStore: SettingsStore,
    private val routeRepository: RouteRepository,
    private val tariffRepository: TariffRepository,
    private val favoritesInteractor: FavoritesInteractor,
    private val paymentMethodsInteractor: PaymentMethodsInteractor,
    private val auctionInteractor: AuctionInteractor,
    private val orderManager: OrderManager,
    private val analytics: Analytics,
    private val remoteConfig: RemoteConfigManager,
) : BaseViewModel(), AuctionListener, StatusListener, RouteListener {
    companion object {
        private const val TAG_REVIEW_PANEL = "ReviewPanel"
    }

    /**
     * Only calculateJob is cancelled before it is replaced; assigning a new job to activeJob does
     * not stop the earlier one.
     */
    private var activeJob: Job? = null
    private var calculateJob: Job? = null
    private var refreshJob: Job? = null
    private var pollingJob: Job? = null

    /**
     * Only this class can replace status; it starts as an empty Status() until a reload or
     * listener update supplies one.
     */
    var status: Status = Status()
        private set

    private val loading = MutableLiveData<Boolean>()

    private val buttonVisibleLiveData = MutableLiveData<Boolean>()
    private val extendDialogShown = SingleLiveEvent<Boolean>()

    /**
     * This is the same object as extendDialogShown, so searching emits whatever that event
     * receives.
     */
    private val inProgress: LiveData<Boolean> = extendDialogShown
    private val errorMessage = SingleLiveEvent<String>()
    private val reviewPanelVisible = SingleLiveEvent<Boolean>()
    private val searchStartedData: LiveData<Boolean> = reviewPanelVisible
    private val offerState = MutableLiveData<OfferState>()
    private val cancelPenaltyState: LiveData<OfferState> = offerState
    private val cancelDialogVisible = SingleLiveEvent<Boolean>()
    private val cancelDialogLive: LiveData<Boolean> = cancelDialogVisible
    private val cancelPenaltyInfo = SingleLiveEvent<CancelTripPenaltyInfo?>()
    private val cancelPenaltyInfoLive: LiveData<CancelTripPenaltyInfo?> = cancelPenaltyInfo
    private val servicesDialogEvent = SingleLiveEvent<List<ServicesDialog>>()

    private val cancelReasonEvent = SingleLiveEvent<Unit>()

    private val keyValueEvent = SingleLiveEvent<Pair<Long, KeyValue>>()
    private val keyValue: LiveData<Pair<Long, KeyValue>> = keyValueEvent

    private val messageLoading = SingleLiveEvent<Long>()

    private val driverPhotoData = SingleLiveEvent<Pair<String, String>>()
    private val currentStatus = MutableLiveData<Status>()
    private val penaltyRequest = SingleLiveEvent<Triple<Long, Boolean, Boolean>>()
    private val dismissEvents = SingleLiveEvent<Unit>()

    private val addressState = MutableLiveData<Pair<Boolean, Boolean>>()
    private val addressStateLive: LiveData<Pair<Boolean, Boolean>> = addressState
    private val addressEventsLive: LiveData<Pair<String, String>> = driverPhotoData

    private val chatEvent = SingleLiveEvent<TariffOffer>()
    private val chatData: LiveData<TariffOffer> = chatEvent
    private val calculatingEvent = SingleLiveEvent<Boolean>()
    private val calculating: LiveData<Boolean> = calculatingEvent
    private val errorMessageData: LiveData<String> = errorMessage

    private val etaEvents = SingleLiveEvent<Pair<Long, Boolean>>()
    private val etaState: LiveData<Pair<Long, Boolean>> = etaEvents

    private val callEvent = SingleLiveEvent<Triple<Long, String, String>>()

    private val driverStatusLiveData: LiveData<Unit> = dismissEvents
    private val locationData = MutableLiveData<Location>()
    private val driverLocation: LiveData<Location> = locationData

    @Volatile
    private var cachedPrice: Double? = null

    /**
     * This reads the events that handleReviewAnswer fills with the trip id and the like or dislike
     * answer.
     */
    val pendingFareChecks: LiveData<Pair<Long, Boolean>>
        get() = etaState

    /**
     * additionalData is forwarded only when it is an Int, so a String "5" is sent as null. A null
     * response or a false success both count as failure, and a missing message becomes an empty
     * string.
     */
    suspend fun speedUpSearchConfirm(mode: SpeedUpMode, additionalData: Any?) {
        loading.n(true)
        val ret = api.speedUpSearch(status.id, mode.code, additionalData as? Int)
        loading.n(false)
        if (ret?.success != true) {
            errorMessage.n(ret?.message ?: "")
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
            p_2.W(status.routePoints)
        val tariff = getTariff()
        val routeMeta: RouteMeta? =
            if (tariff != null) tariff.routeMeta else null
        doAfter(meetPointRequired, list, routeMeta)
    }

    val pendingMessages: LiveData<Pair<String, String>>
        get() = addressEventsLive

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
        currentStatus.n(status)
    }

    val penaltyInfo: LiveData<CancelTripPenaltyInfo?>
        get() = cancelPenaltyInfoLive

    /**
     * Example: key "6" while the driver is assigned or has arrived and the cancel is not yet
     * confirmed sends the penalty request (id, true, false). Key "3", or key "6" with no driver
     * assigned, sends the (id, type) pair instead.
     */
    fun onCancelTypeSelected(type: KeyValue) {
        if (type.key == "6" && !orderManager.isCancelConfirmed(status.id) && (status.isDriverAssigned || status.isDriverArrived)) {
            penaltyRequest.n(Triple(status.id, true, false))
        } else {
            keyValueEvent.n(status.id to type)
        }
    }

    fun getDriverLocation(): LiveData<Location> {
        return driverLocation
    }

    fun cancelOrder() {
        orderManager.cancelOrder(status.id)
    }

    fun getTariffOffer(): LiveData<TariffOffer> {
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
            reviewPanelVisible.n(false)
            etaEvents.n(status.id to like)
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
                reviewSendEvent.n(Unit)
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

        buttonVisibleLiveData.n(true)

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
                        penaltyInfoRepository.getCancelPenaltyInfo(
                            status.id,
                            status.penaltyInfoId
                        )
                    // An unsuccessful response is replaced by null, so observers get the same null
                    // for a failure as for a missing answer.
                    if (ret?.success != true) {
                        ret = null
                    }
                    profileRepository.n(false)
                    cancelPenaltyEvents.n(ret)
                }
                return
            }
        }
        buttonVisibleLiveData.n(false)
        cancelPenaltyInfo.n(null)
    }

    /**
     * Cancelling the previous job means only the most recent request can deliver price details.
     * The payment method is looked up by both id and code before the price request is built.
     */
    fun calculateTripBro() {
        calculateJob?.cancel()
        calculateJob =
            launch {
                val method = paymentMethodsInteractor.findPaymentMethod(
                    status.paymentMethodId,
                    status.paymentMethodCode
                )
                priceDetails.n(
                    priceRepository.calculatePrice(
                        status.id,
                        status.toPriceRequest(method)
                    )
                )
            }
    }

    fun getOfferState(): LiveData<OfferState> {
        return cancelPenaltyState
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
            val success = routeRepository.callTo(status.id, typeContact, typeMethod)
            callResultMessage.n(success?.message)
        }
    }

    /**
     * handleReviewAnswer emits false here when it hides the review panel.
     */
    val searchStarted: LiveData<Boolean>
        get() = searchStartedData

}
