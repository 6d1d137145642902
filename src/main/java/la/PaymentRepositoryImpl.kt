package la

import android.telephony.PhoneNumberUtils

import java.util.Locale

/** The app's [PaymentRepository]: phone numbers are written as the device's country writes them. */
class PaymentRepositoryImpl : PaymentRepository {

    override val phoneFormatter = PaymentRepository.PhoneFormatter { phone ->
        PhoneNumberUtils.formatNumber(phone, Locale.getDefault().country) ?: phone
    }
}
