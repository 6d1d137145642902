package interactor

/** The user's trips. */
interface TripsInteractor
