package app.payment

import org.json.JSONObject

/**
 * Google Pay PaymentDataRequest JSON: the card method with its tokenization and the transaction's
 * country and currency; the fare is not known when the request is built.
 */
class PaymentDataJson(private val params: PaymentDataParams) : BaseConfiguration() {

    override fun cardPaymentMethod(): JSONObject = super.cardPaymentMethod()
        .put("tokenizationSpecification", JSONObject()
            .put("type", "PAYMENT_GATEWAY")
            .put("parameters", JSONObject()
                .put("gateway", GATEWAY)
                .put("gatewayMerchantId", GATEWAY_MERCHANT_ID)))

    override fun toJson(): JSONObject = super.toJson()
        .put("transactionInfo", JSONObject()
            .put("totalPriceStatus", "NOT_CURRENTLY_KNOWN")
            .put("countryCode", params.countryCode)
            .put("currencyCode", params.currencyCode))

    private companion object {
        /** Google's documented sample gateway, in place of the app's own gateway and merchant, which are not known here. */
        const val GATEWAY = "example"
        const val GATEWAY_MERCHANT_ID = "exampleGatewayMerchantId"
    }
}
