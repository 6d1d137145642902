package orderaddress

/** The order address screen's presenter. */
interface OrderAddressPresenter
