package domain

/** Receives a trip's state. */
interface TripStateCallback
