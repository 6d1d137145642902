package cd

/** Receives the trip screen's events. */
interface TripScreenListener
