package interactor

/** The main screen's menu. */
class MenuInteractor
