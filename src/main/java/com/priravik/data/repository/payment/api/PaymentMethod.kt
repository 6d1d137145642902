package com.priravik.data.repository.payment.api

/** A way of paying for a trip. */
class PaymentMethod
