package services

/** An action of a trip's services. */
interface ServiceAction {

    /** Extending the driver's wait time. */
    open class WaitTimeAction(val isAvailable: Boolean) : ServiceAction
}
