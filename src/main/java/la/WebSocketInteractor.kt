package la

/** The live connection that brings trip updates. */
interface WebSocketInteractor {

    fun isConnected(): Boolean
}
