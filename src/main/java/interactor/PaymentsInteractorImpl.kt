package interactor

/** The app's [PaymentsInteractor]. */
class PaymentsInteractorImpl : PaymentsInteractor
