package la

/** The app's [AuthInteractor]. */
class AuthInteractorImpl : AuthInteractor
