package contracts

/** Screens that add an address to a trip. */
interface AddAddressContract
