package app.payment

import org.json.JSONArray
import org.json.JSONObject

/** Google Pay request JSON (API 2.0) offering Mastercard and Visa cards, as IsReadyToPayRequest takes it. */
open class BaseConfiguration {

    /** The card payment method; a payment data request adds its tokenization. */
    protected open fun cardPaymentMethod(): JSONObject = JSONObject()
        .put("type", "CARD")
        .put("parameters", JSONObject()
            .put("allowedAuthMethods", JSONArray(listOf("PAN_ONLY", "CRYPTOGRAM_3DS")))
            .put("allowedCardNetworks", JSONArray(listOf("MASTERCARD", "VISA"))))

    protected open fun toJson(): JSONObject = JSONObject()
        .put("apiVersion", 2)
        .put("apiVersionMinor", 0)
        .put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod()))

    fun getString(): String = toJson().toString()
}
