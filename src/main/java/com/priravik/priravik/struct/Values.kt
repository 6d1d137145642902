package com.priravik.priravik.struct

/** A city the app serves. */
data class City(val id: Long)

/** A pair of code and text (cancel reasons, ticket types); type tells ticket types apart. */
data class KeyValue(val key: String, val value: String, val type: String? = null)

/** An option of a trip (child seat, pets...), null value when unset. */
data class Option(val id: String, val value: String? = null)

/** Who sends and who receives a delivery. */
data class DeliveryInfo(
    val senderName: String? = null,
    val senderPhone: String? = null,
    val recipientName: String? = null,
    val recipientPhone: String? = null
)

/** Which changes the trip still allows; null means allowed. */
data class AllowedChanges(val canEditDestination: Boolean? = null, val canAddPoints: Boolean? = null)

/** The driver's photo. */
data class DriverPhoto(val url: String?)

/** The trip's price, as calculated. */
data class PriceDetails(val price: Double)

/** A support ticket about an order. */
data class Ticket(val id: Long, val orderId: Long)

/** The speed-up offers of a driver search; tariffName is filled from the tariff classes. */
class SpeedUpResponse(var tariffName: String? = null)

/** A trip's live tracking data: where the car is, its route and the tracked status code. */
data class TrackOrder(
    val statusCode: String = "",
    val polyline: String? = null,
    val remainingDistance: Float? = null,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var bearing: Float = 0f
)
