package la

/** The chat of a trip. */
data class ChatInfo(val tripId: Long)
