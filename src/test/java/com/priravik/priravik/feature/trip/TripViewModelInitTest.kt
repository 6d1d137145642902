/*
 * Checks how TripViewModel.init picks its first state. A trip already in the memory cache shows at
 * once; otherwise the trip is loaded from the in-memory backend and later backend changes reach
 * the state. An unknown trip id leaves state null and posts closeTrip.
 */
package com.priravik.priravik.feature.trip

import cache.MemoryCache

import com.priravik.priravik.struct.status.Status

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TripViewModelInitTest : TripTestSupport() {

    @Test
    fun initShowsTheKeptTripElseTheLoadedOneAndFollowsTheBackend() {
        graph.memoryCache.put(MemoryCache.TRIPS, listOf(Status(7, Status.ARRIVED)))
        val kept = open(7)
        idleUntil { kept.state.value != null }
        assertEquals(Status(7, Status.ARRIVED), kept.state.value!!.status)

        api.putTrip(Status(5, Status.SEARCHING))
        val loaded = open(5)
        idleUntil { loaded.state.value != null }
        assertEquals(Status(5, Status.SEARCHING), loaded.state.value!!.status)
        // Moving the backend copy to ASSIGNED must reach the already open screen.
        api.putTrip(Status(5, Status.ASSIGNED))
        idleUntil { loaded.state.value!!.status.isDriverAssigned }
    }

    @Test
    fun aTripTheBackendDoesNotHaveClosesTheScreen() {
        val viewModel = open(99)
        idleUntil { viewModel.closeTrip.value != null }
        assertEquals(null, viewModel.state.value)
    }
}
