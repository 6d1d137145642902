package interactor

/** Suggests addresses for an order. */
class SuggestAddressInteractor
