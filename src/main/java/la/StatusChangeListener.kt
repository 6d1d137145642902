package la

/** Receives a trip's status changes. */
interface StatusChangeListener
