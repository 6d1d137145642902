/*
 * Drives the screen for an ongoing trip. Each action reads the current trip status and calls
 * storage, repositories or use cases. It then reports outcomes through LiveData streams. Payment
 * confirmation and favoriting share one check: whether the trip carries description text, a
 * comment or options with values. That check decides between emitting an offer first or proceeding
 * directly. Removing a favorite moves a (in favorites, in progress) pair through a spinner state
 * to a recomputed final state, and results are sent with postValue because some work runs on
 * Dispatchers.IO.
 */
package com.priravik.priravik.feature.trip

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Parcelable
import androidx.core.text.HtmlCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.priravik.priravik.api.TripApi
import com.priravik.priravik.feature.address_search.AddressSearchActivity
import com.priravik.priravik.feature.core.BaseViewModel
import com.priravik.priravik.struct.CancelTripPenaltyInfo
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.SuccessDoubleMessageResponse
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.status.Status
import contracts.AddAddressContract
import domain.AllowTripRearrangementsContract
import domain.CurrentTripFavoritesUseCase
import domain.ManageStateContract
import domain.PushStateHandler
import domain.RouteRepository
import domain.TariffRepository
import domain.TripRepository
import eta.EtaUpdatesUseCase
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import livedata.EventMutableLiveData
import offer.OfferState
import offer.OfferStatus
import settings.Preferences
import storage.TripStorage

class TripViewModel(
    private val api: TripApi,
    private val tripStorage: TripStorage,
    private val routeRepository: RouteRepository,
    private val tripRepository: TripRepository,
    private val tariffRepository: TariffRepository,
    private val currentTripFavoritesUseCase: CurrentTripFavoritesUseCase,
    private val pushStateHandler: PushStateHandler,
    private val preferences: Preferences,
    private val etaUpdatesUseCase: EtaUpdatesUseCase
) : BaseViewModel(),
    AllowTripRearrangementsContract,
    AddAddressContract,
    ManageStateContract {

    private var cancelDialogJob: Job? = null

    /**
     * Every action below reads this trip snapshot. It is lateinit with a private setter, so
     * calling any of these methods before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var status: Status
        private set

    ///////////////////////////////////////////////////////////////////////////
    // LiveData:
    ///////////////////////////////////////////////////////////////////////////

    private val loadingData = MutableLiveData<Boolean>()

    val loading: LiveData<Boolean> = loadingData

    private val cancelDialogVisible = EventMutableLiveData<Boolean>()

    private val cancelDialogState: LiveData<Boolean> = cancelDialogVisible

    private val doubleMessageResponseData = MutableLiveData<Pair<SuccessDoubleMessageResponse, Boolean>>()

    val doubleMessageResponse: LiveData<Pair<SuccessDoubleMessageResponse, Boolean>> = doubleMessageResponseData

    private val offerState = MutableLiveData<OfferState>()

    private val confirmPaymentEvents = EventMutableLiveData<Boolean>()

    private val cancelPenaltyInfo = EventMutableLiveData<CancelTripPenaltyInfo>()

    private val elapsedTime = EventMutableLiveData<Long>()

    private val messageLoading: LiveData<Long> = elapsedTime

    private val errorState: LiveData<Exception> = MutableLiveData()

    private val trackOrder = MutableLiveData<TrackOrder>()

    val tripStatusUpdates: LiveData<Triple<Long, Boolean, Boolean>> = MediatorLiveData()

    // first: trip is in favorites, second: request in progress
    private val inProgressTrigger = MutableLiveData<Pair<Boolean, Boolean>>()

    private val favoriteState: LiveData<Pair<Boolean, Boolean>> = inProgressTrigger

    private val messageTrigger = EventMutableLiveData<Pair<String, String>>()

    private val messageState: LiveData<Pair<String, String>> = messageTrigger

    private val offer = EventMutableLiveData<OfferStatus>()

    private val errorMessageData: LiveData<String> = MutableLiveData()

    private val etaState: LiveData<Pair<Long, Boolean>> = MediatorLiveData()

    private val callEvent = EventMutableLiveData<Triple<Long, String, String>>()

    private val locationState = MutableLiveData<Location>()

    companion object

    /**
     * Marks the driver as paid locally, then on the server. A non-null response sends its message
     * to dismissTrigger, and a null response posts null to errorEvents.
     */
    fun pay2DriverPaid() {
        launch {
            tripStorage.onPay2DriverPaid()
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
        val allowChanges = status.allowedChanges?.canEditDestination == false
        if (allowChanges && points.getOrNull(1) != null) {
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
                    OfferStatus(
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
        tripStorage.onConfirmPayment(getPaymentMethod(status), getTariff(), isCheckSelected)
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
}
