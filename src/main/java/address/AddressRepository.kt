package address

/** What is known of the trip's remaining way since the backend last reported it. */
interface AddressRepository {

    /** first: twenty-second periods (with fractions) since the backend last gave the trip's TTA; second: the distance (km) it gave. */
    suspend operator fun invoke(tripId: Long): Pair<Double, Float>
}
