package la

/** Payment data of the account. */
interface PaymentRepository {

    /** Formats phone numbers the way the account's country writes them. */
    val phoneFormatter: PhoneFormatter

    fun interface PhoneFormatter {

        fun format(phone: String): String
    }
}
