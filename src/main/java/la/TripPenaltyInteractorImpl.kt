package la

import com.priravik.priravik.api.TripApi
import com.priravik.priravik.struct.CancelTripPenaltyInfo

/** The app's [TripPenaltyInteractor]: penalties come from the backend. */
class TripPenaltyInteractorImpl(private val api: TripApi) : TripPenaltyInteractor {

    override suspend fun getCancelPenaltyInfo(tripId: Long, penaltyInfoId: String?): CancelTripPenaltyInfo? =
        api.getCancelPenaltyInfo(tripId, penaltyInfoId)
}
