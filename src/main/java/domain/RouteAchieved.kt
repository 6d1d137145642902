package domain

/** What the user tells the driver at the route's points. */
object RouteAchieved {

    /** The user's message to the driver about the trip. */
    data class UserData(val tripId: Long, val message: String) {

        companion object {
            /** The code of the service that sends it ("I am already out"). */
            const val serviceId = "client_out"
        }
    }
}
