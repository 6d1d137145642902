package domain

/** Callbacks of a trip's route. */
interface RouteCallbacks
