/*
 * Checks under Robolectric how GooglePayHelper behaves on a plain application context: readiness
 * to pay must come back false, and loadPaymentData must hand back a failed Task whose ApiException
 * message holds the JSON request. Both tests reach the helper through getOrCreate, then read the
 * result on the test thread.
 */
package app.payment

import com.google.android.gms.common.api.ApiException

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GooglePayHelperTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun isReadyToPayIsFalseWithoutPlayServices() {
        // isReadyToPay suspends, so runBlocking holds the test thread until its Boolean is ready.
        assertFalse(runBlocking { GooglePayHelper.getOrCreate(context).isReadyToPay(context) })
    }

    @Test
    fun loadPaymentDataRequestsTheGivenCountryAndCurrencyAndFails() {
        // Two different pairs run in one test, so a country or currency fixed in the request
        // builder would fail at least one pass.
        for ((country, currency) in listOf("DE" to "EUR", "US" to "USD")) {
            val task = GooglePayHelper.getOrCreate(context).loadPaymentData(country, currency)

            // The task is read at once with no waiting, so it must already be complete; an
            // unfinished task would leave exception null and the cast below would throw.
            assertFalse(task.isSuccessful)
            // The wallet stand-in names the request it refused: the JSON PaymentDataRequest was built from.
            val refused = (task.exception as ApiException).message!!
            // Passing the message as the assertion text shows the whole request on failure; the
            // quoted pairs match compact JSON with no space after the colon.
            assertTrue(refused, "\"countryCode\":\"$country\"" in refused && "\"currencyCode\":\"$currency\"" in refused)
        }
    }
}
