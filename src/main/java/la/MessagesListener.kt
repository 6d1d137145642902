package la

/** Receives a trip's chat messages. */
interface MessagesListener
