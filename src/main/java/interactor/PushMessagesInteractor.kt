package interactor

/** Push messages the app receives. */
class PushMessagesInteractor
