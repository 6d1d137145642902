package chat

/** Where a message stands in a group of consecutive messages from one sender. */
enum class MessagePosition {
    FIRST,
    MIDDLE,
    LAST,
    SINGLE
}
