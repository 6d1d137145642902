package address

/** The order's addresses. */
class AddressInteractor
