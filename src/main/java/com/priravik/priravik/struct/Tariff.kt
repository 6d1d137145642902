package com.priravik.priravik.struct

import com.priravik.priravik.struct.route_meta.RouteMeta

/** A tariff: delivery or not, and the meta data of its route points. */
data class Tariff(val id: Int, val isDelivery: Boolean = false, val routeMeta: RouteMeta? = null)

/** A class of tariffs (car, delivery...). */
class TariffClass(val id: Int, val name: String?, private val type: String?) {

    fun getType(): String? = type
}
