package actions

/** Receives the actions a trip offers. */
interface TripActionsListener
