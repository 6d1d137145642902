package la

import com.priravik.priravik.api.TripApi
import com.priravik.priravik.struct.SuccessMessageResponse

/** The app's [RaiseFareRepository]: the backend takes the new price. */
class RaiseFareRepositoryImpl(private val api: TripApi) : RaiseFareRepository {

    override suspend fun changePrice(tripId: Long, price: String): SuccessMessageResponse? = api.changePrice(tripId, price)
}
