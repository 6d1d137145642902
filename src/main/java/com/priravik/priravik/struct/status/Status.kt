package com.priravik.priravik.struct.status

import android.os.SystemClock

import com.priravik.data.repository.payment.api.PaymentMethod
import com.priravik.priravik.struct.AllowedChanges
import com.priravik.priravik.struct.DeliveryInfo
import com.priravik.priravik.struct.DriverPhoto
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.OrderChanges
import com.priravik.priravik.struct.PriceRequest
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.Template

import model.Trip

/**
 * One trip (order) as the backend reports it: state, route, driver, payment and the screen's
 * flags. Two statuses are equal when all their values are; the state flags come from state.
 */
data class Status(
    override val id: Long = -1L,
    val state: String? = null,
    val statusCode: String = "",
    val cityId: Long? = null,
    val tariffIds: List<Int>? = null,
    val currency: String? = null,
    val routePoints: MutableList<RoutePointResponse> = mutableListOf(),
    var deliveryInfo: DeliveryInfo? = null,
    private var options: ArrayList<Option>? = null,
    val comment: String? = null,
    val description: String? = null,
    val defaultDescription: String? = null,
    val driverInfo: String? = null,
    val driverName: String? = null,
    val driverPhoto: DriverPhoto? = null,
    val tta: Int? = null,
    val remainingTime: Int? = null,
    val remainingDistance: Float? = null,
    val isRemainingInfoForced: Boolean = false,
    val isRemainingInfoUpdatable: Boolean = false,
    val isRemainingInfoHidden: Boolean = false,
    val isShareAvailable: Boolean = false,
    val isSpeedSearch: Boolean = false,
    val isSpeedSearchPanelAvailable: Boolean = false,
    val speedUpAvailable: Boolean = false,
    val speedUpInfo: String? = null,
    val servicesDialog: ServicesDialog? = null,
    val servicesDialogs: List<ServicesDialog>? = null,
    val services: List<ServicesDialog>? = null,
    val serviceIds: List<Long>? = null,
    val penaltyInfoId: String? = null,
    val paymentMethodId: Long? = null,
    val paymentMethodCode: String? = null,
    val tripCount: Int? = null,
    val allowedChanges: AllowedChanges? = null,
    private val reviewAvailable: Boolean = false,
    private val timer: Boolean = false,
    private val timerEnd: Long = 0,
    private val warning: String? = null,
    private val infoPanelHidden: Boolean = false,
    private val destinationNeeded: Boolean = false,
    /** Seconds after which the same status is shown again, null for never. */
    private val updateInterval: Int? = null
) : Trip {

    companion object {
        const val SEARCHING = "searching"
        const val ASSIGNED = "assigned"
        const val ARRIVED = "arrived"
        const val COMPLETED = "completed"
        const val CANCELED = "canceled"
    }

    val isSearchingDriver: Boolean get() = state == SEARCHING
    val isDriverAssigned: Boolean get() = state == ASSIGNED
    val isDriverArrived: Boolean get() = state == ARRIVED
    val isCompleted: Boolean get() = state == COMPLETED
    val isCanceled: Boolean get() = state == CANCELED
    val isFinished: Boolean get() = isCompleted || isCanceled

    /** True while the route point at index exists and the trip has not passed it. */
    fun isPointActive(index: Int): Boolean = routePoints.getOrNull(index)?.isPassed == false

    /** True when updateInterval seconds have passed since the last status (or none came yet). */
    fun isUpdateRequired(oldStatus: Status, lastStatusTime: Long?): Boolean = updateInterval != null &&
        (lastStatusTime == null || SystemClock.elapsedRealtime() - lastStatusTime >= updateInterval * 1000L)

    fun isReviewAvailable(): Boolean = reviewAvailable

    fun hasTimer(): Boolean = timer

    /** The timer's end in seconds of server time, 0 without one. */
    fun getTimerEndTime(): Long = timerEnd

    fun getWarningText(): String? = warning

    fun getClassIds(): List<Int>? = tariffIds

    fun isInfoPanelHidden(): Boolean = infoPanelHidden

    fun needsDestinationAddress(): Boolean = destinationNeeded

    fun getPaymentTypeId(): Long? = paymentMethodId

    fun getPaymentInfo(): String? = paymentMethodCode

    /** All the trip's options (all), or only those with a value. */
    fun getOptions(all: Boolean): List<Option>? = if (all) options else options?.filter { it.value != null }

    fun setOptions(options: ArrayList<Option>?) {
        this.options = options
    }

    /** A copy whose route points and options can be changed without touching this status. */
    fun clone(): Status = copy(routePoints = routePoints.mapTo(mutableListOf()) { it.copy() }, options = options?.let { ArrayList(it) })

    /** A new favorite (no id, no name) with this trip's route, tariffs, options and delivery. */
    fun toTemplate(): Template = Template(null, null, options, deliveryInfo, routePoints.toList(), tariffIds)

    fun toOrderChanges(paymentMethod: PaymentMethod?): OrderChanges =
        OrderChanges(routePoints.toList(), options?.toList(), comment, deliveryInfo, paymentMethod)

    fun toPriceRequest(paymentMethod: PaymentMethod?): PriceRequest =
        PriceRequest(tariffIds, routePoints.toList(), options?.toList(), paymentMethod)
}
