// Stand-in for the Google Pay classes of play-services-wallet, which can't be had here: only the
// members GooglePayHelper calls. Google Pay is never ready and every payment is refused (unpaid).
package com.google.android.gms.wallet

import android.content.Context

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object Wallet {

    @JvmStatic
    fun getPaymentsClient(context: Context, options: WalletOptions): PaymentsClient = PaymentsClient()

    /** The stand-in talks to no Google Pay environment, so the options hold nothing. */
    class WalletOptions private constructor() {

        class Builder {
            fun setEnvironment(environment: Int): Builder = this

            fun build(): WalletOptions = WalletOptions()
        }
    }
}

object WalletConstants {
    const val ENVIRONMENT_PRODUCTION = 1
}

/** Answers not ready and refuses every payment data request, naming the request it refused. */
class PaymentsClient internal constructor() {

    fun isReadyToPay(request: IsReadyToPayRequest): Task<Boolean> = Tasks.forResult(false)

    fun loadPaymentData(request: PaymentDataRequest): Task<PaymentData> = Tasks.forException(
        ApiException(Status(CommonStatusCodes.API_NOT_CONNECTED, "Google Pay unavailable, unpaid: ${request.toJson()}"))
    )
}

class IsReadyToPayRequest private constructor() {

    companion object {
        @JvmStatic
        fun fromJson(json: String): IsReadyToPayRequest = IsReadyToPayRequest()
    }
}

class PaymentDataRequest private constructor(private val json: String) {

    fun toJson(): String = json

    companion object {
        @JvmStatic
        fun fromJson(json: String): PaymentDataRequest = PaymentDataRequest(json)
    }
}

/** Never handed out: the stand-in completes no payment. */
class PaymentData private constructor()
