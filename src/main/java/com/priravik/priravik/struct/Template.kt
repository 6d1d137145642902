package com.priravik.priravik.struct

/** A favorite (saved) trip: its name, route, tariffs, options and delivery details. */
data class Template(
    var id: Long? = null,
    var name: String? = null,
    private var options: ArrayList<Option>? = null,
    private var deliveryInfo: DeliveryInfo? = null,
    val routePoints: List<RoutePointResponse> = emptyList(),
    val tariffIds: List<Int>? = null
) {

    fun setOptions(options: ArrayList<Option>?) {
        this.options = options
    }

    fun setDeliveryInfo(deliveryInfo: DeliveryInfo?) {
        this.deliveryInfo = deliveryInfo
    }

    /** Names a template that has no name after its first and last addresses. */
    fun prepare() {
        if (name.isNullOrBlank()) {
            name = listOfNotNull(routePoints.firstOrNull()?.address, routePoints.lastOrNull()?.address)
                .distinct().joinToString(" - ").ifBlank { null }
        }
    }

    /** The template as a save request carries it. */
    fun toRequest(): Template = copy(options = options?.let { ArrayList(it) })
}
