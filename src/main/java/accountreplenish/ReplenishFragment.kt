package accountreplenish

import com.priravik.priravik.feature.payments.account.replenish.ReplenishFragmentBase

/** Tops up the payment account. */
class ReplenishFragment : ReplenishFragmentBase()

/** The component's inject method for [ReplenishFragment]. */
interface ReplenishFragment_GeneratedInjector {
    fun injectReplenishFragment(fragment: ReplenishFragment)
}
