/*
 * View-model state and actions for an active trip screen, built around the order in `status`,
 * whose id, city, tariffs and speed-up flag feed nearly every call. Read-only `LiveData` getters
 * expose the screen's streams, while actions run coroutines that call repositories, interactors or
 * the API and emit events. Editing a trip first selects the order's city and afterwards puts back
 * the city that was current before. `status` and the other `lateinit` fields must be assigned
 * before any method reads them, or Kotlin throws `UninitializedPropertyAccessException`.
 */
package com.priravik.priravik.feature.trip

import androidx.lifecycle.LiveData
import androidx.lifecycle.b0_2
import cd.TripScreenListener
import com.priravik.priravik.api.TripApi
import com.priravik.priravik.feature.core.BaseViewModel
import com.priravik.priravik.struct.PriceDetails
import com.priravik.priravik.struct.SpeedUpResponse
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.auction.AuctionOffer
import com.priravik.priravik.struct.status.Status
import com.priravik.tools.remoteconfig.RemoteConfigManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import la.AuctionInteractor
import la.FavoritesInteractor
import la.ProfileRepository
import la.RaiseFareRepository
import la.RouteRepository
import la.StatusListener
import la.TariffRepository
import la.TariffsInteractor
import la.TripListener
import qa.TripAnalytics
import ri.b1_2

class TripViewModel : BaseViewModel(), TripListener, TripScreenListener, StatusListener {

  private lateinit var remoteConfig: RemoteConfigManager
  /**
   * The setter is private, so only this class replaces the order that all the actions below work
   * on.
   */
  lateinit var status: Status
    private set

  private val priceDetailsState = b0_2<PriceDetails>()
  private val priceDetails: LiveData<PriceDetails> = priceDetailsState

  /**
   * Because the set is a `HashSet`, adding a tag that is already present leaves it unchanged.
   */
  private val hiddenPanels: MutableSet<String> = HashSet()

  fun addTag(tag: String) {
    hiddenPanels.add(tag)
  }

  private lateinit var trackOrder: LiveData<TrackOrder>
  /**
   * Like the getters below, this returns a `lateinit` stream and throws if it is called before the
   * stream is assigned.
   */
  fun getTrackOrder(): LiveData<TrackOrder> = trackOrder

  private lateinit var auctionOffers: LiveData<List<AuctionOffer>>
  fun getAuctionOffers(): LiveData<List<AuctionOffer>> = auctionOffers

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

  suspend fun loadTrackOrder(): TrackOrder? = routeRepository.loadTrackOrder(status.id)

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
      ticketLoading.n(true)
      // A null ticket list is treated like an empty one.
      val tickets = ticketsInteractor.getOrderTickets(status.id) ?: emptyList()
      if (tickets.isNotEmpty()) {
        // a single ticket is opened directly, several ones are shown as a list
        if (tickets.size == 1)
          // With one ticket that ticket is opened; with three, the order id is sent so the list
          // can be shown.
          openTicketEvent.n(tickets.first())
        else
          openTicketsEvent.n(status.id)
        ticketLoading.n(false)
        return@launch
      }

      // When the order has no tickets, creating one is offered only if at least one ticket subject
      // exists.
      val subjects = ticketsInteractor.getTicketSubjects()
      if (!subjects.isNullOrEmpty())
        createTicketEvent.n(Unit)
      ticketLoading.n(false)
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
        auctionOffersState.n(auctionInteractor.getOffers())
      messageEvent.n(response?.message)
    }
  }

  fun editTrip(tab: String?, expanded: Boolean) {
    launch(b1_2.b()) {
      val city = currentCity
      // If the order's city is already current, editing starts right away without a city switch.
      if (city != null && status.cityId == city.id) {
        editTripEvent.n(Triple(status.id, tab, expanded))
        return@launch
      }

      // the order's city has to be selected before editing
      cityLoading.n(true)
      val job = citiesInteractor.selectCityById(status.cityId)
      // `invokeOnCompletion` fires when the city selection finishes, whether normally or by
      // failure or cancellation, and only then does editing begin.
      job?.invokeOnCompletion {
        cityLoading.n(false)
        editTripEvent.n(Triple(status.id, tab, expanded))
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
      if (city?.id == currentCity?.id) {
        completeEditTrip(true)
        return@launch
      }

      // the city changed while editing, so the previous one is restored
      cityLoading.n(true)
      val job = citiesInteractor.selectCity(currentCity)
      job?.invokeOnCompletion {
        cityLoading.n(false)
        completeEditTrip(true)
      }
    }
  }

  private var activeJob: Job? = null

  private lateinit var api: TripApi
  private lateinit var tripAnalytics: TripAnalytics
  private lateinit var profileRepository: ProfileRepository
  private lateinit var routeRepository: RouteRepository
  private lateinit var tariffRepository: TariffRepository
  private lateinit var favoritesInteractor: FavoritesInteractor
  private lateinit var raiseFareRepository: RaiseFareRepository
  private lateinit var auctionInteractor: AuctionInteractor
  private lateinit var tariffsInteractor: TariffsInteractor

  companion object
}
