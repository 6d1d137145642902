package accountdetails

import com.priravik.priravik.feature.payments.account.details.AccountDetailsFragmentBase

/** The payment account's details. */
class AccountDetailsFragment : AccountDetailsFragmentBase()

/** The component's inject method for [AccountDetailsFragment]. */
interface AccountDetailsFragment_GeneratedInjector {
    fun injectAccountDetailsFragment(fragment: AccountDetailsFragment)
}
