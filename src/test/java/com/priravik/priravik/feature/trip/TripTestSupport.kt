package com.priravik.priravik.feature.trip

import android.content.Intent

import app.di.AppGraph

import com.priravik.priravik.PriravikApp
import com.priravik.priravik.api.InMemoryTripApi

import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

import tripstate.TripIntentHelper

/** The app's graph and its backend stand-in, for the trip tests. */
open class TripTestSupport {

    protected val graph: AppGraph = (RuntimeEnvironment.getApplication() as PriravikApp).graph
    protected val api = graph.tripApi as InMemoryTripApi

    /** Runs the main looper until done holds: the view model's coroutines also hop through IO threads. */
    protected fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 3000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
    }

    /** A trip screen's view model from the graph, started on the trip as the screen's Intent gives it. */
    protected fun open(tripId: Long): TripViewModel =
        graph.tripViewModel().also { it.init(Intent().putExtra(TripIntentHelper.EXTRA_TRIP_ID, tripId)) }
}
