package interactor

/** The user's notifications. */
class NotificationsInteractor
