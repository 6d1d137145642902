package la

/** Told when the offers of a trip's auction change. */
interface AuctionListener {

    /** The offers changed: show the auction interactor's current offers. */
    fun clearAuctionOffers()
}
