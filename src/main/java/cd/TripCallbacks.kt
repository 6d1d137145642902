package cd

/** Callbacks of the trip screen. */
interface TripCallbacks
