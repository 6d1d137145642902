package com.priravik.priravik.feature.premium

import javax.inject.Inject

import navigation.PremiumNavigator

/** The premium program. */
class PremiumProgramFragment : PremiumProgramFragmentBase() {

    @Inject
    lateinit var navigator: PremiumNavigator
}

/** The component's inject method for [PremiumProgramFragment]. */
interface PremiumProgramFragment_GeneratedInjector {
    fun injectPremiumProgramFragment(fragment: PremiumProgramFragment)
}
