/*
 * Wraps the trip API's auction. Offers are read from the API's current value, and each value
 * emitted by the offers flow makes every registered listener refresh. Accept, decline and select
 * go straight to the API.
 */
package la

import com.priravik.priravik.api.TripApi
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.auction.AuctionOffer

import java.util.concurrent.CopyOnWriteArraySet

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** The app's [AuctionInteractor]: the offers the backend sends; listeners hear of each change. */
class AuctionInteractorImpl(private val api: TripApi) : AuctionInteractor {

    private val listeners = CopyOnWriteArraySet<AuctionListener>()

    init {
        // The collection runs in its own MainScope for as long as this object lives. A listener
        // added later hears only the emissions after it was added.
        MainScope().launch { api.offers.collect { listeners.forEach { it.clearAuctionOffers() } } }
    }

    override fun getOffers(): List<AuctionOffer> = api.offers.value

    override fun addListener(listener: AuctionListener) {
        listeners += listener
    }

    override fun removeListener(listener: AuctionListener) {
        listeners -= listener
    }

    override suspend fun acceptOffer(tripId: Long, offerId: String): SuccessMessageResponse? = api.acceptOffer(tripId, offerId)

    override suspend fun declineOffer(tripId: Long, offerId: String): SuccessMessageResponse? = api.declineOffer(tripId, offerId)

    override fun selectOffer(offerId: String) = api.selectOffer(offerId)
}
