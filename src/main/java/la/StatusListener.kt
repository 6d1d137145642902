package la

/** Asked for the trip status it holds. */
interface StatusListener {

    /** Publishes the current status to the listener's observers. */
    fun publishStatus()
}
