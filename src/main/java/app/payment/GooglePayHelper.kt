/*
 * Wraps a production Google Pay client. isReadyToPay suspends until the readiness check finishes,
 * or returns false straight away when Play services are unavailable. loadPaymentData builds a
 * request from a country and a currency and hands the pending task back to the caller. The
 * companion keeps one shared instance.
 */
package app.payment

import android.content.Context

import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import util.DeviceUtils

class GooglePayHelper(context: Context) {

    /**
     * Created from the constructor's context and used for all later calls.
     */
    private val paymentsClient: PaymentsClient = createPaymentsClient(context)

    private fun createPaymentsClient(context: Context) : PaymentsClient {
        val walletOptions = Wallet.WalletOptions.Builder()
            .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
            .build()
        return Wallet.getPaymentsClient(context, walletOptions)
    }

    /**
     * suspendCoroutine needs exactly one resume; each branch makes exactly one resume call.
     */
    suspend fun isReadyToPay(context: Context): Boolean = suspendCoroutine { cont ->
        if (DeviceUtils.isGooglePlayServicesAvailable(context)) {
            val request = IsReadyToPayRequest.fromJson(BaseConfiguration().getString())
            val task = paymentsClient.isReadyToPay(request)

            // isSuccessful is checked first because reading the result of a failed task throws; a
            // failure or a non-true result counts as not ready.
            task.addOnCompleteListener { completedTask ->
                cont.resume(completedTask.isSuccessful && completedTask.result == true)
            }
        } else {
            cont.resume(false)
        }
    }

    /**
     * The task is returned without being awaited; the caller must handle its result or failure.
     */
    fun loadPaymentData(countryCode: String, currency: String): Task<PaymentData> {
        val paymentDataParams = PaymentDataParams(countryCode = countryCode, currencyCode = currency)
        val paymentData = PaymentDataJson(paymentDataParams)
        val request = PaymentDataRequest.fromJson(paymentData.getString())

        return paymentsClient.loadPaymentData(request)
    }

    companion object {
        private var instance: GooglePayHelper? = null

        /**
         * The context given on later calls is ignored once an instance exists.
         */
        fun getOrCreate(context: Context): GooglePayHelper {
            // Builds the helper once and keeps it.
            return instance ?: GooglePayHelper(context).also { instance = it }
        }
    }
}
