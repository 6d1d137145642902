package tripstate

/** What the trip screen shows while a trip is cancelled. */
class CancelState
