package actions

import services.ServiceAction

/** An action a trip offers. */
sealed interface ActionType {

    /** Cancelling the trip, offered with the wait-time extension when that is available. */
    class CancelTrip(isAvailable: Boolean) : ServiceAction.WaitTimeAction(isAvailable), ActionType
}
