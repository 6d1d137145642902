package interactors

/** Receives a trip's status. */
interface TripStatusListener
