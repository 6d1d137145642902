package com.priravik.priravik.struct

import com.priravik.data.repository.payment.api.PaymentMethod

/** The changes of an order that the backend saves: route, options, comment, delivery, payment. */
data class OrderChanges(
    val routePoints: List<RoutePointResponse>,
    val options: List<Option>?,
    val comment: String?,
    val deliveryInfo: DeliveryInfo?,
    val paymentMethod: PaymentMethod?
)

/** What a trip's price is calculated from. */
data class PriceRequest(
    val tariffIds: List<Int>?,
    val routePoints: List<RoutePointResponse>,
    val options: List<Option>?,
    val paymentMethod: PaymentMethod?
)
