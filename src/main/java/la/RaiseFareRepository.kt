package la

import com.priravik.priravik.struct.SuccessMessageResponse

/** Changes the price that the user offers for a trip. */
interface RaiseFareRepository {

    suspend fun changePrice(tripId: Long, price: String): SuccessMessageResponse?
}
