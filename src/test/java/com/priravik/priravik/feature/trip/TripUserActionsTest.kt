/*
 * Exercises TripViewModel's user actions on the app graph. Each test seeds the in-memory trip
 * backend, the memory cache or the auth preferences, and opens a view model on a trip. It then
 * calls an action and waits with idleUntil for a LiveData value before checking the backend's
 * recorded calls or the view model's outputs. Several tests end on a trip held only in the memory
 * cache, where the backend answers "No trip 7" and the error path is checked.
 */
package com.priravik.priravik.feature.trip

import android.content.Context
import android.location.Location

import cache.MemoryCache

import com.priravik.priravik.struct.AccountConfig
import com.priravik.priravik.struct.City
import com.priravik.priravik.struct.DeliveryInfo
import com.priravik.priravik.struct.DriverPhoto
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.LocationsInfo
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.Profile
import com.priravik.priravik.struct.ProfileField
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.TariffClass
import com.priravik.priravik.struct.Ticket
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.User
import com.priravik.priravik.struct.status.ServicesDialog
import com.priravik.priravik.struct.status.Status

import java.util.concurrent.TimeUnit.MILLISECONDS

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The trip screen's review, editing, ticket, contact, panel and driver jobs. */
@RunWith(RobolectricTestRunner::class)
class TripUserActionsTest : TripTestSupport() {

    /**
     * signIn writes through this context into the auth preferences, storing each value as Gson
     * JSON and committing it before the next read.
     */
    private val context: Context = graph.context

    /** Signs in: the account's value under key, as the app keeps it. */
    private fun signIn(key: String, value: Any) =
        context.getSharedPreferences("auth", Context.MODE_PRIVATE).edit().putString(key, graph.gson.gson.toJson(value)).commit()

    /** The trip screen on a trip the backend holds, once its state shows. */
    private fun shown(trip: Status): TripViewModel {
        // The trip goes into the backend before open, so init finds it; waiting for state ensures
        // loading finished before any action runs.
        api.putTrip(trip)
        return open(trip.id).also { vm -> idleUntil { vm.state.value != null } }
    }

    /** The screen on a trip the app keeps but the backend lost. */
    private fun gone(): TripViewModel {
        // Only the memory cache holds trip 7, so the screen shows it, while backend calls for it
        // fail with "No trip 7".
        graph.memoryCache.put(MemoryCache.TRIPS, listOf(Status(7, Status.ARRIVED)))
        return open(7).also { vm -> idleUntil { vm.state.value != null } }
    }

    /**
     * Reads the backend's current copy as the first value of its trip flow; the !! fails if the
     * trip is absent.
     */
    private fun backendTrip(id: Long) = runBlocking { api.trip(id).first() }!!

    @Test
    fun reviewAnswerSendsTheReviewWithoutListsElseHidesThePanel() {
        val vm = shown(Status(5, Status.COMPLETED))
        // The user has no likes list yet, so a positive answer sends the review to the backend and
        // closes the trip.
        vm.handleReviewAnswer(true)
        idleUntil { vm.closeTripEventLive.value != null }
        assertEquals(true, api.reviews[5])

        // Once the user has a likes list, the same answer publishes pendingFareChecks with the
        // trip id and answer instead, and searchStarted turns false.
        signIn("user", User(likes = listOf("clean car")))
        vm.handleReviewAnswer(true)
        idleUntil { vm.pendingFareChecks.value != null }
        assertEquals(5L to true, vm.pendingFareChecks.value)
        assertEquals(false, vm.searchStarted.value)
        // sendRating republishes the trip id and both flags at once, so no waiting is needed.
        vm.sendRating(false, true)
        assertEquals(Triple(5L, false, true), vm.rateActionLive.value)

        val missing = gone()
        // On the trip the backend lost, the backend's error text reaches messageData.
        missing.handleReviewAnswer(false)
        idleUntil { missing.messageData.value != null }
        assertEquals("No trip 7", missing.messageData.value)
    }

    @Test
    fun aHintShowsUpToItsCountPerTag() {
        val vm = graph.tripViewModel()
        // Worked example: tag map with count 2 shows twice, then false on the third call; a count
        // of 0 never shows, and each tag keeps its own count.
        assertEquals(listOf(true, true, false), List(3) { vm.shouldShowHint("map", 2) })
        assertFalse(vm.shouldShowHint("chat", 0))
    }

    @Test
    fun editingSwitchesToTheTripsCityAndBackAndSavesTheChanges() {
        // Each entry pairs a city's tariffs with its tariff classes; both cities need one so
        // switching to either succeeds.
        api.cities[1] = listOf(Tariff(10)) to emptyList()
        api.cities[2] = listOf(Tariff(10)) to emptyList()
        // The user is in city 1 while the trip belongs to city 2.
        graph.authInteractor.setCity(City(1))
        val vm = shown(Status(5, Status.SEARCHING, cityId = 2, routePoints = mutableListOf(RoutePointResponse("A"))))

        // Editing the route publishes the trip id, text and flag in editTripLive and switches the
        // current city to the trip's city 2.
        vm.sendMessage("route", true)
        idleUntil { vm.editTripLive.value != null }
        assertEquals(Triple(5L, "route", true), vm.editTripLive.value)
        assertEquals(2L, graph.citiesInteractor.getCurrentState().city?.id)
        // Finishing the edit switches back to the user's city 1.
        vm.editTripComplete(false)
        idleUntil { graph.citiesInteractor.getCurrentState().city?.id == 1L }

        // Each edit is written to the backend and checked by polling backendTrip: a new
        // destination makes two route points, and setMeetPoint changes point 0.
        vm.saveDestAddress(RoutePointResponse("B"))
        idleUntil { backendTrip(5).routePoints.size == 2 }
        vm.setMeetPoint(0, "Gate 3")
        idleUntil { backendTrip(5).routePoints[0].meetPoint == "Gate 3" }
        vm.setServices(listOf(Option("child_seat", "1")))
        idleUntil { vm.messageData.value != null }
        assertEquals(listOf(Option("child_seat", "1")), backendTrip(5).getOptions(true))
        // The address search Intent carries the saved destination B under extraPreviousAddress.
        val search = vm.createAddressSearchIntent(context)!!
        assertEquals(RoutePointResponse("B"), search.getSerializableExtra("extraPreviousAddress"))

        val missing = gone()
        // On the lost trip, a failed address save reports through error, not messageData.
        missing.saveDestAddress(RoutePointResponse("B"))
        idleUntil { missing.error.value != null }
        assertEquals("No trip 7", missing.error.value)
    }

    @Test
    fun aTicketOpensOrIsOfferedWhenSubjectsExist() {
        val vm = shown(Status(5, Status.ARRIVED))
        // With no ticket subjects and no tickets, neither event is published; ticketLoadingLive
        // turning false marks that loading ended.
        vm.createTicketOrOpenExists()
        vm.onTicketMethodClick()
        idleUntil { vm.ticketLoadingLive.value == false }
        assertNull(vm.createTicketLive.value)
        assertNull(vm.keyValueEvent.value)

        // One subject makes both createTicketLive and keyValueEvent fire; the event pairs the trip
        // id with the subject.
        api.ticketSubjects += KeyValue("pay", "Payment", "6")
        vm.createTicketOrOpenExists()
        vm.onTicketMethodClick()
        idleUntil { vm.createTicketLive.value != null && vm.keyValueEvent.value != null }
        assertEquals(5L to KeyValue("pay", "Payment", "6"), vm.keyValueEvent.value)
        // One ticket for trip 5 is opened directly; once a second exists, the ticket list for trip
        // 5 opens instead.
        api.tickets += Ticket(1, 5)
        vm.createTicketOrOpenExists()
        idleUntil { vm.openTicketLive.value == Ticket(1, 5) }
        api.tickets += Ticket(2, 5)
        vm.createTicketOrOpenExists()
        idleUntil { vm.openTicketsLive.value == 5L }
    }

    @Test
    fun contactAndServicesReachTheBackend() {
        // Tariff 10 is marked as a delivery tariff, and the trip below uses it together with
        // deliveryInfo.
        api.cities[1] = listOf(Tariff(10, isDelivery = true)) to listOf(TariffClass(10, "Eco", "CAR"))
        graph.citiesInteractor.selectCityById(1)
        signIn("profile", Profile(email = "ann@example.com"))
        val vm = shown(Status(5, Status.ARRIVED, tariffIds = listOf(10), driverName = "Ivan",
            deliveryInfo = DeliveryInfo("Ann", "555", "Bob", "777"), driverPhoto = DriverPhoto("http://photo"),
            services = listOf(ServicesDialog("button", "client_out"))))

        // All three calls reach the backend off the main thread, so the test waits until each
        // one's result LiveData is set.
        vm.callTo("driver", "phone")
        vm.addWaitTime()
        vm.sendReceipt("ann@example.com")
        idleUntil { vm.callResultLive.value != null && vm.reviewSendLive.value != null && vm.tripMessageLive.value != null }
        assertEquals(Triple(5L, "driver", "phone"), api.calls.single())
        assertEquals(1, api.waitTimes[5])
        assertEquals("ann@example.com", api.receipts[5])
        assertFalse(vm.tripMessageLive.value!!.second)

        // Clicking the client_out service with the code in upper case is handled and returns true;
        // the unknown code pets returns false.
        assertTrue(vm.handleServiceButtonClick(ServicesDialog(null, "CLIENT_OUT"), context))
        // Moves the main looper 600 ms ahead so the delayed step after the click runs before the
        // user message and offers are checked.
        ShadowLooper.idleMainLooper(600, MILLISECONDS)
        idleUntil { vm.offers.value != null }
        assertEquals(listOf(5L to "I am already out"), api.userMessages)
        assertEquals("The driver knows you are out", vm.error.value)
        assertFalse(vm.handleServiceButtonClick(ServicesDialog(null, "pets"), context))

        // Worked example: true joins the last two DeliveryInfo values as "Bob, 777", false the
        // first two as "Ann, 555".
        assertEquals("Bob, 777" to "Ann, 555", vm.getPartyName(true) to vm.getPartyName(false))
        // The photo URL and driver name are published at once, with no waiting.
        vm.publishDriverPhoto()
        assertEquals("http://photo" to "Ivan", vm.pendingMessages.value)

        val missing = gone()
        missing.callTo("driver", "phone")
        idleUntil { missing.callResultLive.value != null }
        assertEquals("No trip 7", missing.callResultLive.value)
    }

    @Test
    fun panelsShowTheStatesTextAndTheDriversPlaceIsKept() {
        // The account config maps track state arrived to the panel text and to a help link.
        signIn("accountConfig", AccountConfig(locationsInfo = LocationsInfo(mapOf("arrived" to "Driver is here"),
            mapOf("arrived" to "https://help"))))
        api.putTrackOrder(5, TrackOrder("arrived"))
        val vm = shown(Status(5, Status.ARRIVED, reviewAvailable = true, destinationNeeded = true))

        vm.showTripPanels(context)
        ShadowLooper.idleMainLooper()
        assertEquals(true, vm.searchStarted.value)
        assertEquals(true, vm.getCalculating().value)
        // The panel triple holds the shown flag, the state's text, and a pair whose first part is
        // the link label "More".
        val panel = vm.getNavigationEvents().value!!
        assertEquals(Triple(true, "Driver is here", "More"), Triple(panel.first, panel.second, panel.third?.first))

        // The driver's location is kept in the cached track order for trip 5, which keeps its
        // state and adds latitude, longitude and bearing.
        vm.saveDriverLocation(Location("gps").apply { latitude = 1.5; longitude = 2.5; bearing = 90f })
        idleUntil { (graph.memoryCache.get(MemoryCache.TRIP_DETAILS) as Map<*, *>)[5L] == TrackOrder("arrived", null, null, 1.5, 2.5, 90f) }

        signIn("user", User())
        // A profile with a required field, on a searching trip, gives the fill-in message and no
        // navigation panel.
        signIn("profile", Profile(requiredFields = listOf(ProfileField("everywhere"))))
        val searching = shown(Status(8, Status.SEARCHING))
        searching.showTripPanels(context)
        ShadowLooper.idleMainLooper()
        assertEquals("Please fill in your profile", searching.errorMessageEventLive.value)
        assertNull(searching.getNavigationEvents().value)
    }
}
