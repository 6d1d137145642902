package app.payment

/** Country (ISO 3166-1 alpha-2) and currency (ISO 4217) of a payment data request. */
data class PaymentDataParams(val countryCode: String, val currencyCode: String)
