package com.priravik.priravik.feature.kaspro

/** Takes the personal info for a new Kaspro wallet. */
class CreateKasproPersonalInfoFragment : KasproPersonalInfoFragmentBase()

/** The component's inject method for [CreateKasproPersonalInfoFragment]. */
interface CreateKasproPersonalInfoFragmentEntryPoint {
    fun injectCreateKasproPersonalInfoFragment(fragment: CreateKasproPersonalInfoFragment)
}
