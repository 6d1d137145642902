package interactor

/** Places the user's orders. */
class OrderInteractor
