package la

/** Receives the events of the trip list. */
interface TripsListener
