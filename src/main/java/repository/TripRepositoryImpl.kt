/*
 * Serves the current trip by sending each call one of three ways. Cancel, pay, receipt and
 * services calls go straight to TripApi. Click and answer callbacks become analytics events. Order
 * lookups use TripsInteractorImpl's kept trips and load only on a miss or when forced.
 * updateStatus also records when each trip's status arrived in a concurrent map, which
 * getStatusTime reads back; getPointsLimit parses a remote config string.
 */
package repository

import android.os.SystemClock

import com.priravik.priravik.api.TripApi
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.status.ServicesDialog
import com.priravik.priravik.struct.status.Status
import com.priravik.tools.remoteconfig.RemoteConfigManager

import interactor.TripsInteractorImpl

import java.util.concurrent.ConcurrentHashMap

import metrics.Analytics

import model.Trip

/**
 * The app's [TripRepository]: trips are kept through [TripsInteractorImpl], the trip's requests go
 * to the backend, and the user's clicks and answers to analytics.
 */
class TripRepositoryImpl(
    private val api: TripApi,
    private val tripsInteractor: TripsInteractorImpl,
    private val analytics: Analytics,
    private val remoteConfig: RemoteConfigManager
) : TripRepository {

    /** When (elapsed realtime) each trip's status last came. */
    private val statusTimes = ConcurrentHashMap<Long, Long>()

    /**
     * Null until a status with this trip's id has passed through updateStatus; the value is
     * elapsedRealtime, so it compares only with that clock, not with wall time.
     */
    fun getStatusTime(tripId: Long): Long? = statusTimes[tripId]

    override fun updateStatus(status: Status, currencyTemplate: String?) {
        // Recorded before the trip is kept and keyed by status.id, so a later status for the same
        // trip overwrites the earlier time.
        statusTimes[status.id] = SystemClock.elapsedRealtime()
        tripsInteractor.keep(status)
    }

    override fun sendReviewAnswer(like: Boolean) = analytics.logEvent("trip_review_answer", mapOf("like" to like))

    override fun onReviewAnswered() = analytics.logEvent("trip_review_answered")

    override fun onCancelClicked(tripId: Long, reasonId: Int, hasServicesDialog: Boolean) = analytics.logEvent(
        "trip_cancel_clicked", mapOf("trip_id" to tripId, "reason_id" to reasonId, "services_dialog" to hasServicesDialog)
    )

    override suspend fun cancelTrip(tripId: Long, state: String?, reason: KeyValue): SuccessMessageResponse? =
        api.cancelTrip(tripId, state, reason)

    override fun onServiceClick(dialog: ServicesDialog, tripId: Long, serviceId: Long?) = analytics.logEvent(
        "trip_service_click", mapOf("code" to dialog.code, "trip_id" to tripId, "service_id" to serviceId)
    )

    override suspend fun pay2DriverPaid(tripId: Long): SuccessMessageResponse? = api.pay2DriverPaid(tripId)

    /** The backend's limit comes through remote config ("routePointsLimit"). */
    override fun getPointsLimit(): Int? = remoteConfig.getCachedString("routePointsLimit")?.toIntOrNull()

    override suspend fun reloadOrder(tripId: Long, force: Boolean) {
        // Without force, a trip that is already kept is not loaded again; the result of loadTrip
        // is not returned to the caller.
        if (force || tripsInteractor.kept(tripId) == null) tripsInteractor.loadTrip(tripId)
    }

    override suspend fun sendReceipt(tripId: Long, email: String): SuccessMessageResponse? = api.sendReceipt(tripId, email)

    /**
     * The kept trip comes first; only a miss reaches loadTrip, and its result, possibly null, is
     * returned.
     */
    override suspend fun getOrder(tripId: Long): Trip? = tripsInteractor.kept(tripId) ?: tripsInteractor.loadTrip(tripId)

    override suspend fun setServices(tripId: Long, services: ArrayList<Option>): SuccessMessageResponse? =
        api.setServices(tripId, services)
}
