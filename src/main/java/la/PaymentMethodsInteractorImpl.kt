/*
 * Looks up a payment method in the account configuration. A match by id wins, the code is the
 * fallback, and when there is no configuration nothing matches.
 */
package la

import com.priravik.data.repository.payment.api.PaymentMethod

/** The app's [PaymentMethodsInteractor]: the methods the signed-in account has. */
class PaymentMethodsInteractorImpl(private val authInteractor: AuthInteractor) : PaymentMethodsInteractor {

    override fun findPaymentMethod(id: Long?, code: String?): PaymentMethod? {
        val methods = authInteractor.getAccountConfig()?.paymentMethods.orEmpty()
        return methods.find { id != null && it.id == id } ?: methods.find { code != null && it.code == code }
    }
}
