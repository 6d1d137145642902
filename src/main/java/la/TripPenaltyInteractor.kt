/*
 * Declares one suspend lookup of a trip's cancellation penalty info, which may be null.
 */
package la

import com.priravik.priravik.struct.CancelTripPenaltyInfo

/** Penalties for cancelling trips. */
interface TripPenaltyInteractor {

    suspend fun getCancelPenaltyInfo(tripId: Long, penaltyInfoId: String?): CancelTripPenaltyInfo?
}
