package interactor

/** Receives the changes of a trip's route. */
interface RouteListener
