package ic

/** A one-shot event of the trip screen. */
class TripUiEvent
