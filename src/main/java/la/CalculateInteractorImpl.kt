/*
 * Prices come straight from the trip API, and nothing is kept. A null reply passes through as
 * null.
 */
package la

import com.priravik.priravik.api.TripApi
import com.priravik.priravik.struct.PriceDetails
import com.priravik.priravik.struct.PriceRequest

/** The app's [CalculateInteractor]: the backend calculates. */
class CalculateInteractorImpl(private val api: TripApi) : CalculateInteractor {

    override suspend fun calculatePrice(tripId: Long, request: PriceRequest): PriceDetails? = api.calculatePrice(tripId, request)
}
