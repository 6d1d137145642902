package metrics

import la.StatusListener

/** The app's analytics; listeners are asked for the status they hold. */
interface Analytics {

    fun addListener(listener: StatusListener)

    fun removeListener(listener: StatusListener)
}
