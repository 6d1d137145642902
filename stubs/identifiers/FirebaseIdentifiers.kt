package identifiers

/**
 * Stand-in for Firebase Cloud Messaging and Firebase Installations, which this build has no
 * project for: there is no push token or installations id to give, so both are null.
 */
object FirebaseIdentifiers {

    fun pushToken(): String? = null

    fun installationId(): String? = null
}
