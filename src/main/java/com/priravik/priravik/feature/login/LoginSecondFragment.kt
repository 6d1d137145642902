/*
 * Declares the second login step's fragment with four field-injected dependencies, and the entry
 * point the component uses to fill them.
 */
package com.priravik.priravik.feature.login

import javax.inject.Inject

import services.PrimaryLoginService
import services.SecondaryLoginService
import services.SharedLoginService

/** The second step of the login. */
class LoginSecondFragment : LoginSecondFragmentBase() {

    @Inject
    lateinit var primaryLoginService: PrimaryLoginService

    @Inject
    lateinit var secondaryLoginService: SecondaryLoginService

    @Inject
    lateinit var sharedLoginService: SharedLoginService

    @Inject
    lateinit var model: LoginSecondFragmentModel
}

/** The component's inject method for [LoginSecondFragment]. */
interface LoginSecondFragmentEntryPoint {
    /**
     * The fields are lateinit, so reading one before this inject call has run throws
     * UninitializedPropertyAccessException.
     */
    fun injectLoginSecondFragment(fragment: LoginSecondFragment)
}
