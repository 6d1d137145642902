package interactor

/** Changes the user's city. */
class ChangeCityInteractor
