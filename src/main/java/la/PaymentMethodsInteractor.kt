package la

import com.priravik.data.repository.payment.api.PaymentMethod

/** The user's payment methods. */
interface PaymentMethodsInteractor {

    /** The method with this id, or else this code; null when none matches. */
    fun findPaymentMethod(id: Long?, code: String?): PaymentMethod?
}
