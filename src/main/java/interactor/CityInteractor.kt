package interactor

/** The user's city. */
class CityInteractor
