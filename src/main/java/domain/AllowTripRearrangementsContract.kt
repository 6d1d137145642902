package domain

/** Screens that let the user change a trip. */
interface AllowTripRearrangementsContract
