package ic

/** What the trip screen shows of a cancel penalty. */
class PenaltyUiState
