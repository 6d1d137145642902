package la

/** Receives a trip's events. */
interface TripEventsListener
