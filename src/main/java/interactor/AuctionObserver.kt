package interactor

/** Observes a trip's auction. */
interface AuctionObserver
