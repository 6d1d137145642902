/*
 * Prices a trip for a given request in one suspend call, giving null when there are no details.
 */
package la

import com.priravik.priravik.struct.PriceDetails
import com.priravik.priravik.struct.PriceRequest

/** Calculates trip prices. */
interface CalculateInteractor {

    suspend fun calculatePrice(tripId: Long, request: PriceRequest): PriceDetails?
}
