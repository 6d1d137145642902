/*
 * Turns each incoming trip status into LiveData and SingleLiveEvent updates, and keeps helpers
 * that read the current status together with the tariff. handleTrip stores the new status in
 * tripRepository right away. A coroutine then publishes the status, a ViewState and an optional
 * pulse location, in that order. The ViewState combines flags from authInteractor, the tariff,
 * favorites and remote config. The private helpers read the shared status field, so their answers
 * always reflect whatever status the view model currently holds.
 */
package com.priravik.priravik.feature.trip

import actions.ActionType
import address.AddressRepository
import android.content.Intent
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.b0_2
import com.priravik.priravik.api.TripApi
import com.priravik.priravik.feature.core.BaseViewModel
import com.priravik.priravik.struct.City
import com.priravik.priravik.struct.SuccessDoubleMessageResponse
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.status.ServicesDialog
import com.priravik.priravik.struct.status.Status
import com.priravik.tools.remoteconfig.RemoteConfigManager
import domain.Analytics
import domain.AuthInteractor
import domain.FavoritesInteractor
import domain.LocationRepository
import domain.PaymentRepository
import domain.ProfileRepository
import domain.RouteCallbacks
import domain.RouteRepository
import domain.TariffInteractor
import domain.TariffRepository
import domain.TripCallbacks
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import listeners.ScreenListener
import livedata.SingleLiveEvent
import prefs.Preferences
import repository.TripRepository
import settings.SettingsStore
import tripstate.ChatData
import tripstate.ViewState

class TripViewModel(
    private val api: TripApi,
    private val tripRepository: TripRepository,
    private val settingsStore: SettingsStore,
    private val profileRepository: ProfileRepository,
    private val routeRepository: RouteRepository,
    private val tariffRepository: TariffRepository,
    private val favoritesInteractor: FavoritesInteractor,
    private val tariffRepository2: TariffInteractor,
    private val authInteractor: AuthInteractor,
    private val locationRepository: LocationRepository,
    private val paymentRepository: PaymentRepository,
    private val analytics2: Analytics,
    private val remoteConfig: RemoteConfigManager,
    private val addressRepository: AddressRepository,
    private val preferences: Preferences
) : BaseViewModel(), TripCallbacks, ScreenListener, RouteCallbacks {

    private var cancelDialogJob: Job? = null

    /**
     * Shared by isProfileFieldRequired, buildDeliveryAddress, buildSecondDeliveryAddress and
     * isMeetPointRequired; each of them reads its flags and deliveryInfo from this field.
     */
    private var status: Status
    private val city: City?

    private val isLoadingState: b0_2<Boolean>
    private val cancelTripTrigger: b0_2<Unit>
    private val extendDialogShown: SingleLiveEvent<Boolean>
    val cancelResult: LiveData<Triple<Long, String, Boolean>>
    private val errorMessage: SingleLiveEvent<String>
    val statusText: LiveData<String>

    val closeTripLive: LiveData<Unit>
    private val closeTripEvent: SingleLiveEvent<Unit>
    val closeTripData: LiveData<Unit>

    private val dialogState: b0_2<Pair<SuccessDoubleMessageResponse, Boolean>>

    private val servicesDialogEvent: SingleLiveEvent<List<ServicesDialog>>

    private val cancelReasonEvent: SingleLiveEvent<Unit>
    val errorLiveData: LiveData<Exception>

    private val loadingVisible: b0_2<TrackOrder>
    val trackOrder: LiveData<TrackOrder>

    private val driverMessageState: b0_2<String>
    val driverMessageData: LiveData<String>

    private val addressState: b0_2<Pair<Boolean, Boolean>>
    val addressStateLive: LiveData<Pair<Boolean, Boolean>>

    private val addressEvents: SingleLiveEvent<Pair<String, String>>
    val addressEventsLive: LiveData<Pair<String, String>>

    private val chatEvent: SingleLiveEvent<ChatData>
    val chatData: LiveData<ChatData>

    private val addressPanel: SingleLiveEvent<Triple<Boolean, String, Pair<String, Intent>>>
    val intentLiveData: LiveData<Triple<Boolean, String, Pair<String, Intent>>>

    private val calculatingEvent: SingleLiveEvent<Boolean>

    private val errorMessageEvent: SingleLiveEvent<String>
    val errorMessageData: LiveData<String>

    val etaState: LiveData<Pair<Long, Boolean>>

    private val callEvent: SingleLiveEvent<Triple<Long, String, String>>
    val editTripRequestLive: LiveData<Triple<Long, String, String>>

    private val tripEndedStateLive: b0_2<Unit>

    private val locationState: b0_2<Location?>
    val driverLocation: LiveData<Location?>

    private fun handleTrip(oldStatus: Status, newStatus: Status, force: Boolean) {
        // A status id of -1 only fires cancelTripTrigger and returns, so the repository, the
        // ViewState and the location are left untouched.
        if (newStatus.id == -1L) {
            cancelTripTrigger.n(Unit)
            return
        }
        // Fires for every status that is neither completed nor canceled, not just once per trip.
        if (!(newStatus.isCompleted || newStatus.isCanceled)) {
            tripEndedStateLive.n(Unit)
        }
        updateRemainingDistanceAndTta(newStatus)
        // Runs synchronously before the coroutine starts, so the repository holds the new status
        // before any observer sees it.
        tripRepository.updateStatus(newStatus)
        launch {
            this@TripViewModel.tripLiveData.n(newStatus)
            // With no flags this is false. With sharing enabled, an active trip always shares,
            // while a completed trip needs isShareAvailable: for example, completed with
            // isShareAvailable false gives false.
            val shareByDefault = authInteractor.flags?.let { flags ->
                flags.isShareTripEnabled && if (newStatus.isCompleted) newStatus.isShareAvailable else true
            } ?: false
            val driverName = authInteractor.profile?.let { it.name } ?: ""
            // True only when the tariff exists and is a delivery tariff; a missing tariff gives
            // false.
            val driverHorseRun = getTariff()?.let { it.isDelivery } ?: false
            // True when favoritesInteractor finds a favorite matching this status.
            val driverAppealSupported = favoritesInteractor.findFavorite(newStatus) != null

            // Remote config flags count as enabled for "1", "yes" or "true"
            val speedSearchPanel = if (newStatus.isSpeedSearch && newStatus.isSpeedSearchPanelAvailable) {
                val value = remoteConfig.getCachedString("speedSearchNewPanel")?.lowercase(Locale.ROOT)
                value == "1" || value == "yes" || value == "true"
            } else false

            val state = ViewState(
                newStatus,
                oldStatus,
                force,
                shareByDefault,
                driverName,
                driverHorseRun,
                driverAppealSupported,
                speedSearchPanel
            )
            // trackOrderState is published after tripLiveData, so observers of the ViewState can
            // rely on the raw status having been emitted first.
            this@TripViewModel.trackOrderState.n(state)
            this@TripViewModel.clearAuctionOffers()

            // Pulsing needs a driver search with blank driverInfo and the remote flag set. A null
            // config value fails the check, because null equals none of the three strings.
            if (newStatus.isSearchingDriver && newStatus.driverInfo.isNullOrBlank() &&
                remoteConfig.getCachedString("pulseFirstMarkerRouteWhenSearchingDriver")?.lowercase(Locale.ROOT)
                    .let { it == "1" || it == "yes" || it == "true" }) {

                val points = newStatus.routePoints
                // getOrNull(0) gives null for an empty route, so observers can receive null even
                // in the pulsing branch.
                this@TripViewModel.locationState.n(points.getOrNull(0)?.location)
            } else {
                // Null is posted explicitly so any previously shown pulse location is cleared.
                this@TripViewModel.locationState.n(null)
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
}
