package interactor

/** The user's payments. */
interface PaymentsInteractor
