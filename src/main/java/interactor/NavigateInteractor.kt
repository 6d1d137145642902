package interactor

/** Navigation between the app's screens. */
class NavigateInteractor
