package identifiers

/**
 * Stand-in for Google Play services' advertising id client, which this build does not have: there
 * is no advertising id to give, so it is null.
 */
object AdvertisingIdentifier {

    fun id(): String? = null
}
