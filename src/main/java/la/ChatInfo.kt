package la

/** The chat of a trip. */
class ChatInfo
