package interactor

/** Logs the user out. */
class LogoutInteractor
