/*
 * Covers TripViewModel's auction offers, search speed-up, favorites, and price and payment
 * actions. Each test puts a trip into the in-memory backend and opens a view model on it with
 * openTrip. It then calls actions and polls with idleUntil for the expected LiveData value or
 * backend record. The speed-up panel's remote config flag is set through the debug manager.
 */
package com.priravik.priravik.feature.trip

import com.priravik.feature.debugmanager.api.DebugField
import com.priravik.priravik.struct.PriceDetails
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.SpeedUpResponse
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.TariffClass
import com.priravik.priravik.struct.auction.AuctionOffer
import com.priravik.priravik.struct.status.ServicesDialog
import com.priravik.priravik.struct.status.Status

import debugmanager.DebugChange

import kotlinx.coroutines.runBlocking

import la.OfferState

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import search.SpeedUpMode

/** The trip screen's auction, speed-up, favorite and payment jobs, on the app's graph over the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class TripViewModelOffersTest : TripTestSupport() {

    /**
     * Waiting for state ensures init has loaded the trip before the test calls any action.
     */
    private fun openTrip(trip: Status): TripViewModel {
        api.putTrip(trip)
        return open(trip.id).also { vm -> idleUntil { vm.state.value != null } }
    }

    @Test
    fun offersAreDeclinedSelectedAndAccepted() {
        api.addOffer(5, AuctionOffer("a"))
        api.addOffer(5, AuctionOffer("b"))
        val vm = openTrip(Status(5, Status.SEARCHING))
        vm.declineOffer("a")
        idleUntil { vm.auctionOffers.value == listOf(AuctionOffer("b")) }
        // Declining an offer a second time is refused with "No offer a" and leaves the list
        // unchanged.
        vm.declineOffer("a")
        idleUntil { vm.messageData.value == "No offer a" }
        assertEquals(listOf(AuctionOffer("b")), vm.auctionOffers.value)

        vm.selectOffer("b")
        // The selection is recorded in the backend synchronously, so it is asserted without
        // waiting.
        assertEquals("b", api.selectedOfferId)
        vm.acceptOffer("b")
        idleUntil { vm.messageData.value == "Offer b accepted" }
        // After accepting, the backend assigns a driver and the offer list empties.
        idleUntil { vm.state.value!!.status.isDriverAssigned && vm.auctionOffers.value!!.isEmpty() }
    }

    @Test
    fun speedUpFollowsTheRemoteFlagAndSpeedsUpTheSearch() = runBlocking {
        api.cities[1] = listOf(Tariff(10)) to listOf(TariffClass(10, "Eco", "CAR"))
        graph.citiesInteractor.selectCityById(1)
        api.speedUps[5] = SpeedUpResponse()
        val speedUp = ServicesDialog("SPEED_UP_SEARCH", "s")
        val vm = openTrip(Status(5, Status.SEARCHING, tariffIds = listOf(10), speedUpAvailable = true,
            servicesDialogs = listOf(ServicesDialog("OTHER", "o"), speedUp)))
        // Of the trip's two service dialogs, the one of type SPEED_UP_SEARCH is returned.
        assertEquals(speedUp, vm.findSpeedUpDialog())

        // the remote flag is "1", "yes" or "true" in any case
        remoteFlag("on")
        // "on" is not a recognised flag, so there is no dataset; "TRUE" is, and the dataset names
        // tariff 10's class Eco.
        assertNull(vm.getSpeedUpSearchDataset())
        remoteFlag("TRUE")
        assertEquals("Eco", vm.getSpeedUpSearchDataset()!!.tariffName)

        // only an Int goes with the mode
        vm.speedUpSearchConfirm(SpeedUpMode.RAISE_PRICE, "5")
        // The String "5" is dropped, leaving just raise_price; the Int 5 is appended, giving
        // other_tariffs:5.
        idleUntil { vm.state.value!!.status.speedUpInfo == "raise_price" }
        vm.speedUpSearchConfirm(SpeedUpMode.OTHER_TARIFFS, 5)
        idleUntil { vm.state.value!!.status.speedUpInfo == "other_tariffs:5" }

        val missing = open(99)
        idleUntil { missing.closeTrip.value != null }
        assertNull(missing.getSpeedUpSearchDataset())
        missing.speedUpSearchConfirm(SpeedUpMode.RAISE_PRICE, null)
        // Without a loaded trip the id is -1, and the error names it.
        idleUntil { missing.error.value == "No trip -1" }
    }

    @Test
    fun aTripIsSavedAsAFavoriteAndRemoved() = runBlocking {
        val route = mutableListOf(RoutePointResponse("Home"), RoutePointResponse("Work"))
        // a description of tags only leaves nothing to confirm: the trip is saved at once
        val vm = openTrip(Status(5, Status.ARRIVED, tariffIds = listOf(10), routePoints = route, description = "<b></b>"))
        vm.prepareFavorite()
        // The first part of favoriteState turns true once the backend holds the trip as a
        // favorite.
        idleUntil { vm.favoriteState.value == (true to false) }
        assertEquals(1, api.getFavorites().size)

        vm.removeTripFromFavorites()
        idleUntil { vm.favoriteState.value == (false to false) }
        assertTrue(api.getFavorites().isEmpty())
        // A second remove on a trip that is no longer a favorite makes it a favorite again.
        vm.removeTripFromFavorites()
        idleUntil { vm.favoriteState.value == (true to false) }

        // The backend still holds exactly one favorite, now named Gym.
        vm.createFavorite("Gym", null, null)
        idleUntil { vm.favoriteCreatedLive.value != null }
        assertEquals("Gym", vm.favoriteCreatedLive.value!!.second)
        assertEquals("Gym", api.getFavorites().single().name)

        // With a comment on the trip, prepareFavorite publishes offerLive with the comment to
        // confirm instead of saving at once.
        api.putTrip(Status(5, Status.ARRIVED, tariffIds = listOf(10), routePoints = route, comment = "gate 2"))
        idleUntil { vm.getStatus().comment != null }
        vm.prepareFavorite()
        idleUntil { vm.offerLive.value == OfferState(null, null, "gate 2", null, null) }
    }

    @Test
    fun thePriceIsChangedAndCalculatedPaymentConfirmedAndTheDriverPaid() {
        val context = RuntimeEnvironment.getApplication()
        val vm = openTrip(Status(5, Status.ARRIVED, comment = "cash"))
        // Worked example: "abc" is rejected with "Wrong price abc"; "250" is sent, and
        // calculateTripPrice then reports 250.0.
        vm.changePrice("abc", context)
        idleUntil { vm.messageData.value == "Wrong price abc" }
        vm.changePrice("250", context)
        idleUntil { vm.messageData.value == "Price of trip 5 is 250" }
        vm.calculateTripPrice()
        idleUntil { vm.priceDetails.value == PriceDetails(250.0) }

        vm.confirmPayment(true)
        // A confirmed payment gives an offer state that carries the trip comment cash; once the
        // backend clears the comment, confirmPayment(false) posts false in confirmPaymentLive.
        idleUntil { vm.getOfferState().value == OfferState(true, null, "cash", null, null) }
        api.putTrip(Status(5, Status.ARRIVED))
        idleUntil { vm.getStatus().comment == null }
        vm.confirmPayment(false)
        idleUntil { vm.confirmPaymentLive.value == false }

        vm.pay2DriverPaid()
        // Trip 5 must appear in the backend's set of trips paid to the driver.
        idleUntil { 5L in api.paidToDriver }
    }

    /**
     * Sets the speedSearchNewPanel remote config value by dispatching a remote config change to
     * the debug manager.
     */
    private fun remoteFlag(value: String) =
        graph.debugManager.dispatch(DebugChange.RemoteConfigChanged(listOf(DebugField("speedSearchNewPanel", value))))
}
