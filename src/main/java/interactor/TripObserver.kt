package interactor

/** Observes a trip. */
interface TripObserver
