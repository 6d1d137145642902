package com.priravik.priravik.feature.login

/** The state of the login's second step. */
class LoginSecondFragmentModel
