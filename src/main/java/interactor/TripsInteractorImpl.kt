package interactor

/** The app's [TripsInteractor]. */
class TripsInteractorImpl : TripsInteractor
