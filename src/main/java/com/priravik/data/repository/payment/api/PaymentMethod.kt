package com.priravik.data.repository.payment.api

/** A way to pay for a trip (cash, a card...). */
data class PaymentMethod(val id: Long, val code: String?)
