/*
 * Drives TripViewModel against the test backend api. Each test stores a trip through api, often
 * with a track order, offers or a penalty. It then opens the view model on that trip id and
 * changes backend data or remote config values. After each change it idles the main looper until
 * the LiveData under test shows the result. Time-dependent refreshes are checked by advancing
 * Robolectric's main looper clock rather than waiting.
 */
package com.priravik.priravik.feature.trip

import android.Manifest
import android.location.Location
import android.location.LocationManager

import com.priravik.feature.debugmanager.api.DebugField
import com.priravik.priravik.struct.CancelTripPenaltyInfo
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.auction.AuctionOffer
import com.priravik.priravik.struct.status.Status

import debugmanager.DebugChange

import java.util.concurrent.TimeUnit.SECONDS

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Status updates, remaining distance and time, the track order; startTrip/stopTrip and the cancel flow. */
@RunWith(RobolectricTestRunner::class)
class TripViewModelStatusCancelTest : TripTestSupport() {

    /**
     * Sets one remote config key as a debug override; RemoteConfigManagerImplTest shows
     * getCachedString answering with the last value dispatched this way.
     */
    private fun remote(key: String, value: String) =
        graph.debugManager.dispatch(DebugChange.RemoteConfigChanged(listOf(DebugField(key, value))))

    /**
     * The trip must be in the backend before open. Waiting for the first state makes each test
     * start from a loaded trip instead of racing the first load.
     */
    private fun opened(trip: Status): TripViewModel {
        api.putTrip(trip)
        return open(trip.id).also { vm -> idleUntil { vm.state.value != null } }
    }

    @Test
    fun statusUpdatesShowTheirStateAndTheTrackOrderFollows() {
        // Trip 5 gets a track order up front so order can become non-null; trip 6 below gets none.
        api.putTrackOrder(5, TrackOrder())
        val vm = opened(Status(5, Status.SEARCHING))
        idleUntil { vm.order.value != null }
        // Going from SEARCHING to ASSIGNED is a status change, which the state marks as forced
        // while keeping the previous status in oldStatus.
        api.putTrip(Status(5, Status.ASSIGNED, remainingDistance = 1.5f))
        idleUntil { vm.state.value!!.force }
        assertEquals(Status.SEARCHING, vm.state.value!!.oldStatus.state)
        // The pair is time, then distance. No tta was given, so the time is 0, and the distance is
        // the backend's 1.5.
        assertEquals(0 to 1.5f, vm.distanceLive.value)
        // A later track order for the same trip replaces the shown one, so order keeps following
        // the backend.
        api.putTrackOrder(5, TrackOrder(polyline = "??"))
        idleUntil { vm.order.value!!.polyline == "??" }

        val orders = mutableListOf<TrackOrder?>()
        // Collects every emission, because the expected value for a trip without a track order is
        // null, which checking order.value alone could not tell from not yet loaded.
        opened(Status(6, Status.SEARCHING)).order.observeForever { orders += it }
        idleUntil { orders.isNotEmpty() }
        assertNull(orders[0])
    }

    @Test
    fun remainingInfoIsOffByRemoteConfigUnlessForced() {
        // With this flag at No, the remaining time and distance stay hidden even though the trip
        // carries a distance.
        remote("showTripRemainingDistanceAndTta", "No")
        val vm = opened(Status(5, Status.ASSIGNED, remainingDistance = 1.5f))
        assertNull(vm.distanceLive.value)
        // isRemainingInfoForced overrides the remote flag, so the same distance now shows.
        api.putTrip(Status(5, Status.ASSIGNED, remainingDistance = 1.5f, isRemainingInfoForced = true))
        idleUntil { vm.distanceLive.value == 0 to 1.5f }
    }

    @Test
    fun theRefreshTakesAThirdOfAMinutePerTwentySecondsAndMeasuresTheRouteLeft() {
        val app = RuntimeEnvironment.getApplication()
        // Fine location lets the view model measure the route left from the device position; the
        // permission is denied again near the end.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // at the end of the route (38.5,-120.2) (40.7,-120.95) (43.252,-126.453)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 43.252; longitude = -126.453 })
        // Encoded polyline whose points are the ones listed in the comment above, so the simulated
        // position is its last point.
        api.putTrackOrder(5, TrackOrder(polyline = "_p~iF~ps|U_ulLnnqC_mqNvxq`@"))
        // isRemainingInfoUpdatable turns on the local refresh; tta 10 and distance 2 are the
        // backend values shown before any refresh runs.
        val vm = opened(Status(5, Status.ASSIGNED, tta = 10, remainingDistance = 2f, isRemainingInfoUpdatable = true))
        assertEquals(10 to 2f, vm.distanceLive.value)
        // The route must be loaded before the clock moves, so that the refresh measures against
        // this polyline.
        idleUntil { vm.order.value != null }
        ShadowLooper.idleMainLooper(60, SECONDS)
        // 60 s is three 20-second refreshes of a third of a minute each, so 10 - 1 = 9. At the
        // route's end the distance shown is 0.1, not the backend's 2.
        assertEquals(9 to 0.1f, vm.distanceLive.value)
        ShadowLooper.idleMainLooper(600, SECONDS)
        // 600 s more is 30 refreshes, or 10 minutes, which would take 9 below zero; the time is
        // expected to stop at 1.
        assertEquals(1 to 0.1f, vm.distanceLive.value)
        // without the location the backend's values stand
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // One 20-second refresh is enough to replace the last local pair, 1 to 0.1, with the
        // backend pair.
        ShadowLooper.idleMainLooper(20, SECONDS)
        assertEquals(10 to 2f, vm.distanceLive.value)
    }

    @Test
    fun aTrackOrderOfAnotherStatusReloadsUnlessTheRemoteFlagIsZero() {
        api.putTrackOrder(5, TrackOrder("b"))
        // The trip carries status code a while its track order carries b, a mismatch.
        val vm = opened(Status(5, Status.ASSIGNED, "a"))
        idleUntil { vm.editTripRequestLive.value != null }
        // The edit request holds the trip id, the trip's status code and the track order's status
        // code.
        assertEquals(Triple(5L, "a", "b"), vm.editTripRequestLive.value)
        // With 0, mismatches are no longer processed, so the next one (c against b) must leave the
        // earlier request as it was.
        remote("enabledProcessingStatusMismatch", "0")
        api.putTrip(Status(5, Status.ASSIGNED, "c"))
        idleUntil { vm.state.value!!.status.statusCode == "c" }
        // Drains queued tasks after the state shows c, so any request that would follow has run
        // before the assertion.
        ShadowLooper.idleMainLooper()
        assertEquals(Triple(5L, "a", "b"), vm.editTripRequestLive.value)
    }

    @Test
    fun startTripFollowsOffersUntilStopAndCancelTripCancelsOnce() {
        val vm = opened(Status(5, Status.SEARCHING, routePoints = mutableListOf(RoutePointResponse("Home"))))
        var stops: List<RoutePointResponse>? = null
        // startTrip hands the trip's route points to the callback before returning, which is why
        // the next line asserts without idling.
        vm.startTrip(false) { _, points, _ -> stops = points }
        assertEquals(listOf(RoutePointResponse("Home")), stops)
        api.addOffer(5, AuctionOffer("o1"))
        idleUntil { vm.auctionOffers.value == listOf(AuctionOffer("o1")) }
        // After stopTrip, offers the backend adds are no longer followed, so o2 never reaches
        // auctionOffers.
        vm.stopTrip()
        api.addOffer(5, AuctionOffer("o2"))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(AuctionOffer("o1")), vm.auctionOffers.value)

        // The reason passed here is what the backend records against trip 5.
        vm.cancelTrip(KeyValue("3", "Plans changed"))
        idleUntil { vm.state.value!!.status.isCanceled }
        assertEquals(KeyValue("3", "Plans changed"), api.cancelReasons[5])
        // the backend refuses to cancel a finished trip, and a finished trip does not start
        vm.cancelTrip(null)
        // The backend's refusal message reaches the user through driverMessageData.
        idleUntil { vm.driverMessageData.value == "Trip 5 is canceled" }
        vm.startTrip(false) { _, _, _ -> fail() }
    }

    @Test
    fun penaltyInfoIsFetchedWhileTheFlagIsOffAndADriverCancelAsksForThePenalty() {
        val penalty = CancelTripPenaltyInfo(true)
        api.penalties["p"] = penalty
        // penaltyInfoId p is the key the backend looks the penalty up by.
        val vm = opened(Status(5, Status.ASSIGNED, penaltyInfoId = "p"))
        val infos = mutableListOf<CancelTripPenaltyInfo?>()
        // Every emission is kept so that null results are counted too.
        vm.cancelPenaltyInfoLive.observeForever { infos += it }
        vm.tryToShowCancelReasons(1)
        idleUntil { infos.size == 1 }
        assertEquals(penalty, infos[0])
        // With the first info, cancelling is not enabled.
        assertEquals(false, vm.cancelEnabled.value)
        api.penalties["p"] = CancelTripPenaltyInfo(false)
        // An info whose flag is false comes out as null, the second entry in the list checked
        // below.
        vm.tryToShowCancelReasons(1)
        idleUntil { infos.size == 2 }
        api.penalties["p"] = penalty
        // With showCancelOrderPenaltyInfo on, no info is given even though p holds one again, so
        // the third entry is null.
        remote("showCancelOrderPenaltyInfo", "TRUE")
        vm.tryToShowCancelReasons(1)
        idleUntil { infos.size == 3 }
        assertEquals(listOf(penalty, null, null), infos)

        val byDriver = KeyValue("6", "Driver is late")
        // Cancel type 6 is a driver cancel, which first asks for the penalty: penaltyRequestLive
        // gets trip id 5, true and false.
        vm.onCancelTypeSelected(byDriver)
        idleUntil { vm.penaltyRequestLive.value != null }
        assertEquals(Triple(5L, true, false), vm.penaltyRequestLive.value)
        vm.cancelOrder()
        // After cancelOrder, the same selection goes out as keyValueEvent paired with the trip id
        // instead.
        vm.onCancelTypeSelected(byDriver)
        idleUntil { vm.keyValueEvent.value != null }
        assertEquals(5L to byDriver, vm.keyValueEvent.value)
    }
}
