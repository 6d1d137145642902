package com.priravik.priravik.feature.login

import javax.inject.Inject

import services.LoginScreenService
import services.SharedLoginService

/** The first step of the login. */
class LoginFragment : LoginFragmentBase() {

    @Inject
    lateinit var loginScreenService: LoginScreenService

    @Inject
    lateinit var sharedLoginService: SharedLoginService
}

/** The component's inject method for [LoginFragment]. */
interface LoginFragmentEntryPoint {
    fun injectLoginFragment(fragment: LoginFragment)
}
