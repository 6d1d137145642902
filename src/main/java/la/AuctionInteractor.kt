package la

import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.auction.AuctionOffer

/** The auction of a trip: drivers' offers that the user accepts or declines. */
interface AuctionInteractor {

    /** The offers of the trip's auction as last known. */
    fun getOffers(): List<AuctionOffer>

    fun addListener(listener: AuctionListener)

    fun removeListener(listener: AuctionListener)

    suspend fun acceptOffer(tripId: Long, offerId: String): SuccessMessageResponse?

    suspend fun declineOffer(tripId: Long, offerId: String): SuccessMessageResponse?

    /** Marks the offer that the user looks at. */
    fun selectOffer(offerId: String)
}
