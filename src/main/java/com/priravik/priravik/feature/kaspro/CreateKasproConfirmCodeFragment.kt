package com.priravik.priravik.feature.kaspro

/** Confirms the code sent when a Kaspro wallet is created. */
class CreateKasproConfirmCodeFragment : KasproConfirmCodeFragmentBase()

/** The component's inject method for [CreateKasproConfirmCodeFragment]. */
interface CreateKasproConfirmCodeFragmentEntryPoint {
    fun injectCreateKasproConfirmCodeFragment(fragment: CreateKasproConfirmCodeFragment)
}
