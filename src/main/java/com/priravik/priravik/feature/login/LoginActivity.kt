package com.priravik.priravik.feature.login

/** The login screen; it holds the login fragments. */
class LoginActivity : LoginActivityBase()

/** The component's inject method for [LoginActivity]. */
interface LoginActivityEntryPoint {
    fun injectLoginActivity(activity: LoginActivity)
}
