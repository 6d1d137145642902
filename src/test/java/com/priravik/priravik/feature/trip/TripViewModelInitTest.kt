package com.priravik.priravik.feature.trip

import android.content.Intent

import cache.MemoryCache

import com.priravik.priravik.PriravikApp
import com.priravik.priravik.api.InMemoryTripApi
import com.priravik.priravik.struct.status.Status

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

import tripstate.TripIntentHelper

@RunWith(RobolectricTestRunner::class)
class TripViewModelInitTest {

    private val graph = (RuntimeEnvironment.getApplication() as PriravikApp).graph
    private val api = graph.tripApi as InMemoryTripApi

    /** Runs the main looper until done holds: the view model's coroutines also hop through IO threads. */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 3000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
    }

    private fun open(tripId: Long): TripViewModel =
        graph.tripViewModel().also { it.init(Intent().putExtra(TripIntentHelper.EXTRA_TRIP_ID, tripId)) }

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
