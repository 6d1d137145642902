/*
 * Checks the analytics part of the app graph under Robolectric. Each provide method of
 * AnalyticsFactory must have a graph getter that returns its Impl class. Filtered analytics must
 * drop the REVENUE and CURRENCY params. Trip events must reach the "Analytics" log tag only while
 * analytics logging is switched on in the debug manager.
 */
package app.di

import com.priravik.priravik.PriravikApp

import debugmanager.DebugChange

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticsFactoryTest {

    private val graph = (RuntimeEnvironment.getApplication() as PriravikApp).graph

    private fun logged() = ShadowLog.getLogsForTag("Analytics").map { it.msg }

    @Test
    fun graphBuildsEveryAnalyticsObjectThroughItsProvider() {
        // Getters are keyed by return type; for duplicate types the last method wins, and getValue
        // throws if a provider's type has no getter.
        val getters = AppGraph::class.java.methods.associateBy { it.returnType }
        val providers = AnalyticsFactory::class.java.declaredMethods.filter { it.name.startsWith("provide") }
        // Exactly 49 provide methods are expected, so adding or removing one breaks this count.
        assertEquals(49, providers.size)
        for (provider in providers) {
            val built = getters.getValue(provider.returnType).invoke(graph)
            // Each provider's type T must come back from the graph as a class named TImpl.
            assertEquals(provider.returnType.simpleName + "Impl", built.javaClass.simpleName)
        }
    }

    @Test
    fun filteredEventsLeaveOutRevenueAndCurrency() {
        graph.debugManager.dispatch(DebugChange.LoggingAnalyticsChanged(true))
        graph.filteredAnalytics.logEvent("purchase", mapOf("REVENUE" to 120, "CURRENCY" to "RUB", "tariff" to "eco"))
        graph.filteredSupportAnalytics.logEvent("ticket", mapOf("CURRENCY" to "RUB", "subject" to 7))
        assertEquals(listOf("purchase {tariff=eco}", "ticket {subject=7}"), logged())
    }

    @Test
    fun tripEventsAreLoggedWithTheirValuesWhileAnalyticsLoggingIsOn() {
        val trip = graph.tripAnalytics
        graph.debugManager.dispatch(DebugChange.LoggingAnalyticsChanged(true))
        trip.onAcceptOffer(3)
        trip.onCancelTripResult(success = false, status = 42L, sizeAuction = 2, speedUp = true)
        trip.onConfirmPayment(null, null, true)
        // Logging is switched off before onCancelTripError, so that event must not appear among
        // the three expected lines.
        graph.debugManager.dispatch(DebugChange.LoggingAnalyticsChanged(false))
        trip.onCancelTripError()
        assertEquals(listOf(
            "trip_accept_offer {size_auction=3}",
            "trip_cancel_result {success=false, status=42, size_auction=2, speed_up=true}",
            "trip_confirm_payment {payment_method=null, tariff=null, check_selected=true}"
        ), logged())
    }
}
