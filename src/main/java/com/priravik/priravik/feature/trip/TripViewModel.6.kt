/*
 * Holds the state of a trip screen and turns user actions (accepting an auction offer, cancelling,
 * changing the price, saving a favorite) into coroutine calls on interactors and repositories.
 * Results go back to the view as booleans, messages and pairs on LiveData and single-shot event
 * fields. The current Status is the shared anchor: most actions read its id, state, speed-up info
 * or dialogs, so it must be set before they run. Cancel requests run one at a time through
 * cancelJob, while the other launches run independently of each other.
 */
package com.priravik.priravik.feature.trip

import android.content.Context
import android.content.Intent
import android.location.Location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cd.MessagesListener
import com.priravik.priravik.api.TripApi
import com.priravik.priravik.feature.core.BaseViewModel
import com.priravik.priravik.struct.CancelTripPenaltyInfo
import com.priravik.priravik.struct.DeliveryInfo
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.SuccessDoubleMessageResponse
import com.priravik.priravik.struct.status.ServicesDialog
import com.priravik.priravik.struct.status.Status

import dd.SingleLiveEvent

import e9.Preferences

import ea.SettingsStore

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import la.AuthInteractor
import la.CalculateInteractor
import la.FavoritesInteractor
import la.ProfileRepository
import la.ServicesInteractor
import la.StatusChangeListener
import la.TariffInteractor
import la.TariffRepository
import la.TripEventsListener

import na.AddressRepository

import qa.TripAnalytics

import u8.Analytics

class TripViewModel : BaseViewModel(), TripEventsListener, MessagesListener, StatusChangeListener {
    /**
     * Holds the cancel request in flight; cancelTrip cancels it before launching a new one, so
     * only the latest cancellation goes on to report results.
     */
    private var cancelJob: Job? = null
    /**
     * Marked volatile so a write on one thread is seen by reads on other threads.
     */
    @Volatile
    private var isDisposed = false
    private val api: TripApi
    private val tripStorage: TripAnalytics
    private val settingsStore: SettingsStore
    private val calculateInteractor: CalculateInteractor
    private val profileRepository: ProfileRepository
    private val tariffRepository: TariffRepository
    private val favoritesInteractor: FavoritesInteractor
    private val tariffInteractor: TariffInteractor
    private val authInteractor: AuthInteractor
    private val analytics: Analytics
    private val addressRepository: AddressRepository
    private val preferences: Preferences
    /**
     * Snapshot read directly by publishDriverPhoto, getTripCount and findSpeedUpDialog, whereas
     * the coroutine actions read it through getStatus().
     */
    private var status: Status
    private val loading: MutableLiveData<Boolean>
    private val isLoading: LiveData<Boolean>
    private val isLoadingState: MutableLiveData<Boolean>
    private val statusText: LiveData<String>
    private val closeTripData: LiveData<Unit>
    private val doubleMessageState: MutableLiveData<Pair<SuccessDoubleMessageResponse, Boolean>>
    private val cancelPenaltyEvent: SingleLiveEvent<CancelTripPenaltyInfo>
    private val offers: LiveData<List<ServicesDialog>>
    private val finishEvent: LiveData<Unit>
    private val driverPhotoData: SingleLiveEvent<Pair<String, String>>
    private val alertData: LiveData<Pair<String, String>>
    private val addressState: MutableLiveData<Pair<Boolean, Boolean>>
    private val addressStateData: LiveData<Pair<Boolean, Boolean>>
    private val titleMessageData: LiveData<Pair<String, String>>
    private val intentLiveData: LiveData<Triple<Boolean, String, Pair<String, Intent>>>
    private val confirmationEvent: SingleLiveEvent<Boolean>
    private val messageEvent: SingleLiveEvent<String>
    private val messageData: LiveData<String>
    private val tripIdState: LiveData<Pair<Long, Boolean>>
    private val tripMessageEvent: SingleLiveEvent<Triple<Long, String, String>>
    private val tripMessageData: LiveData<Triple<Long, String, String>>
    private val locationState: MutableLiveData<Location>
    private val positionState: MutableLiveData<Pair<Int, Float>>

    fun acceptOffer(offerId: String) {
        launch {
            // The offer count is recorded before the accept call, so analytics see the list as it
            // was when the user chose.
            tripStorage.onAcceptOffer(auctionInteractor.getOffers().size)
            val success = auctionInteractor.acceptOffer(getStatus().id, offerId)
            // The offer list is republished only on a confirmed success; a null result or
            // success=false leaves it unchanged, but the message, possibly null, is still
            // forwarded.
            if (success != null && success.success) {
                auctionOffersData.n(auctionInteractor.getOffers())
            }
            toastMessageEvent.n(success?.message)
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
            tripStorage.onCancelTrip(
                authInteractor.getUser()?.settings?.enabled == true,
                getAuctionOffers().value?.size ?: 0,
                getStatus().speedUpInfo != null,
            )
            // "80" is the reason sent when no cancel reason was chosen
            val errorResult = tripRepository.cancelTrip(getStatus().id, getStatus().state, value ?: KeyValue("80", ""))
            // Progress is cleared whether or not a result came back.
            progressState.n(false)
            // A non-null result is reported with its own success flag even when that flag is
            // false; only a null result counts as an error, and that case sends null to
            // driverMessageState.
            if (errorResult != null) {
                tripStorage.onCancelTripResult(
                    success = errorResult.success,
                    status = getStatus().id,
                    sizeAuction = getAuctionOffers().value?.size ?: 0,
                    speedUp = getStatus().speedUpInfo != null,
                )
                val message = errorResult.message
                // Null or blank server messages are not forwarded, so the previous driver message
                // stays.
                if (!message.isNullOrBlank()) {
                    driverMessageState.n(message)
                }
            } else {
                tripStorage.onCancelTripError()
                driverMessageState.n(null)
            }
        }
    }

    fun getStatusMessage2(): LiveData<String> {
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
            driverPhotoData.p(it to (status.driverName ?: ""))
        }
    }

    fun getNavigationEvents(): LiveData<Triple<Boolean, String, Pair<String, Intent>>> {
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
        launch(Dispatchers.b() + CoroutineExceptionHandler { _, _ ->
            settingsStateFlag.n(false to false)
        }) {
            // The flag becomes true to true before a fixed 500 ms pause that precedes any lookup
            // or request.
            settingsStateFlag.n(true to true)
            delay(500L)

            // Works on a clone, so the options and delivery info set here do not alter the live
            // status.
            val clearStatus = getStatus().clone().apply {
                setOptions(options)
                setDeliveryInfo(deliveryInfo)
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
                settingsStateFlag.n(true to false)
                if (savedTemplate != null || title.isNullOrBlank()) {
                    return@launch
                }
                // A new favorite was stored: read it back to report its name
                val createdTemplate = favoritesInteractor.findFavorite(clearStatus)
                // prepare runs before the name is read; if the lookup finds nothing, the event
                // carries a null name.
                createdTemplate?.prepare()
                favoriteCreatedEvent.n(res.message to createdTemplate?.name)
            } else {
                // On failure both flags drop to false, and the response message goes to
                // toastMessageEvent; it is null when there was no response.
                settingsStateFlag.n(false to false)
                toastMessageEvent.n(res?.message)
            }
        }
    }

    companion object {
    }
}
