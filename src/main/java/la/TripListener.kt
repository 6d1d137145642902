package la

/** Receives the changes of a trip. */
interface TripListener
