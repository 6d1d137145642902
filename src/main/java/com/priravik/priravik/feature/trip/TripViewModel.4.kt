/*
 * Keeps a trip screen's state: it reloads the current trip on the IO dispatcher and applies it,
 * saves tracking details and order changes, sends the trip review, and decides which info panels
 * to show. Results reach the screen through LiveData fields and one-shot events. Because the work
 * runs in coroutines started from the view model, values are sent with postValue. Request ids come
 * from getStatus(), while panel decisions read the status field.
 */
package com.priravik.priravik.feature.trip

import android.content.Context
import android.content.Intent
import android.location.Location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cd.ScreenCallbacks

import com.priravik.base.R
import com.priravik.data.repository.payment.api.PaymentMethod
import com.priravik.priravik.api.TripApi
import com.priravik.priravik.feature.core.BaseViewModel
import com.priravik.priravik.struct.CancelTripPenaltyInfo
import com.priravik.priravik.struct.LocationsInfo
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.auction.AuctionOffer
import com.priravik.priravik.struct.status.ServicesDialog
import com.priravik.priravik.struct.status.Status
import com.priravik.tools.remoteconfig.RemoteConfigManager

import dd.SingleLiveEvent

import e9.Preferences

import fd.FeatureFlags

import ic.CancelPenaltyState
import ic.ChatInfo

import id.LocationProvider

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import la.AuthInteractor
import la.FavoritesInteractor
import la.PaymentInteractor
import la.PaymentMethodsInteractor
import la.SettingsInteractor
import la.TariffClassInteractor
import la.TariffInteractor
import la.TripCallbacks
import la.TripInteractor
import la.TripListener
import la.ProfileInteractor

import qa.TripDataSource

/**
 * hiddenPanels holds panel keys such as "ReviewPanel" and "DestAddressPanel". showTripPanels also
 * checks it against the info-panel text itself.
 */
class TripViewModel(
    private val api: TripApi,
    private val tripRepository: TripDataSource,
    private val profileRepository: ProfileInteractor,
    private val routeRepository: TripInteractor,
    private val settingsRepository: SettingsInteractor,
    private val tariffRepository: TariffInteractor,
    private val favoritesInteractor: FavoritesInteractor,
    private val tariffRepository2: PaymentMethodsInteractor,
    private val authInteractor: AuthInteractor,
    private val paymentRepository: PaymentInteractor,
    private val analytics2: TariffClassInteractor,
    private val remoteConfig: RemoteConfigManager,
    private val locationProvider: LocationProvider,
    private val preferences: Preferences,
    @JvmSuppressWildcards private val hiddenPanels: Set<String>
) : BaseViewModel(), TripCallbacks, ScreenCallbacks, TripListener {

    private var status: Status
    private var lastUpdateTime = 0L
    private val currentStatus = MutableLiveData<Status?>()
    private val elapsedTime: LiveData<Long>
    private val cancelResult: LiveData<Triple<Long, String, Boolean>>
    private val errorMessage = SingleLiveEvent<String>()
    val closeTripLive: LiveData<Unit>
    private val reviewPanelVisible = SingleLiveEvent<Boolean>()
    private val cancelPenaltyState: LiveData<CancelPenaltyState>
    private val cancelDialogVisible = SingleLiveEvent<Boolean?>()
    private val cancelDialogLive: LiveData<Boolean>
    private val cancelPenaltyInfo = SingleLiveEvent<CancelTripPenaltyInfo>()
    private val servicesDialogEvent = SingleLiveEvent<List<ServicesDialog>?>()
    private val offers: LiveData<List<ServicesDialog>>
    private val alertData: LiveData<Pair<String, String>?>
    private val auctionOffers = MutableLiveData<List<AuctionOffer>>()
    private val dismissEvents = SingleLiveEvent<Unit?>()
    private val closeEvent: LiveData<Unit?>
    /**
     * Starts as false to false, so observers get a defined pair before any update.
     */
    private val addressState = MutableLiveData<Pair<Boolean, Boolean>>(false to false)
    private val addressStateLive: LiveData<Pair<Boolean, Boolean>>
    private val addressEventsLive: LiveData<Pair<String, String>?>
    private val chatEvent = SingleLiveEvent<ChatInfo?>()
    private val chatData: LiveData<ChatInfo?>
    private val addressPanel = SingleLiveEvent<Triple<Boolean, String, Pair<String, Intent>?>>()
    private val calculatingEvent = SingleLiveEvent<Boolean>()
    private val errorMessageEvent = SingleLiveEvent<String?>()
    private val errorMessageData: LiveData<String>
    private val etaState: LiveData<Pair<Long, Boolean>>
    private val callEvent = SingleLiveEvent<Triple<Long, String, String>?>()
    private val driverStatusLiveData: LiveData<Unit>
    private val locationState = MutableLiveData<Location?>()
    private val driverLocation: LiveData<Location?>
    private val distance = MutableLiveData<Pair<Int, Float>>()
    val distanceLive: LiveData<Pair<Int, Float>>

    /**
     * Retries only when progress is shown and the app is not offline. For example, showProgress
     * true while online gives fallback true, so a null from getTrip leads to requestTrip. If the
     * final result is still null, the dismiss trigger fires.
     */
    private fun reloadTrip(showProgress: Boolean) {
        val fallback = showProgress && !routeRepository.isOfflineMode()
        launch(Dispatchers.IO) {
            var result: Status? = null
            // The safe cast turns an answer that is not a Status into null, so it counts as empty.
            val response = routeRepository.getTrip(getStatus().getId(), fallback) as? Status
            // With the fallback enabled, an empty first answer is retried through the second request
            if (fallback && response == null) {
                result = routeRepository.requestTrip(getStatus().getId()) as? Status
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
            routeRepository.saveTrackOrder(getStatus().getId(), order)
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
        val r = if (FeatureFlags.isOrderChangeEnabled(remoteConfig)) {
            routeRepository.changeOrder(clone.getId(), clone.toOrderChanges(tariffRepository2.findPaymentMethod(clone.getPaymentTypeId(), clone.getPaymentInfo())))
        } else {
            routeRepository.updateOrder(clone.getId(), clone.toOrderChanges(tariffRepository2.findPaymentMethod(clone.getPaymentTypeId(), clone.getPaymentInfo())))
        }
        // An error is posted only for an unsuccessful response with a non-blank message. A null
        // response or a blank message posts nothing, but the response is still returned to the
        // caller.
        if (r?.success != true && r?.message?.isNotBlank() == true) {
            errorMessage.postValue(r?.message ?: "")
        }
        return r
    }

    /**
     * A null trip passes null type and info to the lookup.
     */
    private fun paymentMethodOf(trip: Status?): PaymentMethod? =
        tariffRepository2.findPaymentMethod(trip?.getPaymentTypeId(), trip?.getPaymentInfo())

    private fun sendReview(close: Boolean) {
        launch {
            // This is posted before the request. Progress is cleared afterwards whatever the
            // outcome.
            extendEvents.postValue(Unit)
            val response = routeRepository.sendReview(getStatus().getId(), close)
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
        if (status.isReviewAvailable() && !this.hiddenPanels.contains("ReviewPanel")) {
            // This only ever shows the review panel and never hides it.
            reviewPanelVisible.postValue(true)
        }
        var address = ""
        val locationsInfo = authInteractor.getAccountConfig()?.getLocationsInfo()
        // This is true only when locations info exists and produces a non-blank status message.
        var hasBasePanels = locationsInfo?.let { info ->
            address = LocationsInfo.getStatusMessage(context, status, info)
            address.isNotBlank()
        } ?: false

        if (status.hasTimer()) {
            if (status.getTimerEndTime() > 0) {
                val wait = authInteractor.getServerTime()
                var showForfeitWarning = false
                // The forfeit warning applies only when the first tariff class is of type "CAR".
                if (analytics2.getTariffClass(status.getClassIds()?.firstOrNull())?.getType() == "CAR") {
                    // Remote flag accepts "1", "yes" or "true" in any case
                    val timerForfeitPropRaw = remoteConfig.getCachedString("showForfeitWarningOnTripAndConfirmDriverScreens")
                    val timerForfeitProp =
                        timerForfeitPropRaw?.lowercase(Locale.ROOT) ?: ""
                    showForfeitWarning = listOf("1", "yes", "true").contains(timerForfeitProp)

                }
                // The end time is scaled by 1000 to match server time. For example, an end of 1000
                // with a server time of 990000 gives 10000. A server time of 0 gives 0.
                val elapsed = if (wait != 0L) status.getTimerEndTime() * 1000 - wait else 0L
                address = LocationsInfo.getTimerMessage(context, elapsed, showForfeitWarning)
            } else {
                // With no end time, the warning goes before the status message, separated by a
                // blank line. Otherwise the non-blank one is used alone.
                var warning = status.getWarningText() ?: ""
                if (address.isBlank()) {
                    address = warning
                } else if (warning.isNotBlank()) {
                    address = warning + "\n\n" + address
                }
            }
            // The timer or warning text replaces the status message, so no action is attached to
            // the panel.
            hasBasePanels = false
        }

        // The panel is hidden for blank text, for the status's hide flag, or when hiddenPanels
        // lists this exact text.
        if (address.isBlank() || status.isInfoPanelHidden() || this.hiddenPanels.contains(address)) {
            addressPanel.postValue(Triple(false, "", null))
        } else {
            // An action intent is built only for the plain status message.
            val driver = if (hasBasePanels) locationsInfo?.let { LocationsInfo.getAction(context, status, it) } else null
            addressPanel.postValue(Triple(true, address, driver))
        }

        // The destination prompt appears only if the status needs a destination, the wait time has
        // not been seen, and the panel is not hidden.
        val calcValue = status.needsDestinationAddress() && !isWaitTimeSeen() && !hiddenPanels.contains("DestAddressPanel")
        calculatingEvent.postValue(calcValue)
    }

    companion object
}
