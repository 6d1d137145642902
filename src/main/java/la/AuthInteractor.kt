package la

/** The user's sign-in. */
interface AuthInteractor
