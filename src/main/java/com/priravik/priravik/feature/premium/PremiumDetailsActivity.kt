package com.priravik.priravik.feature.premium

import javax.inject.Inject

import navigation.PremiumNavigator

/** The premium program's details. */
class PremiumDetailsActivity : PremiumDetailsActivityBase() {

    @Inject
    lateinit var navigator: PremiumNavigator
}

/** The component's inject method for [PremiumDetailsActivity]. */
interface PremiumDetailsActivity_GeneratedInjector {
    fun injectPremiumDetailsActivity(activity: PremiumDetailsActivity)
}
