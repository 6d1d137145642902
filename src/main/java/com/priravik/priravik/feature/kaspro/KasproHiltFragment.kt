package com.priravik.priravik.feature.kaspro

/** A Kaspro wallet fragment. */
class KasproHiltFragment : KasproHiltFragmentBase()

/** The component's inject method for [KasproHiltFragment]. */
interface KasproHiltFragmentEntryPoint {
    fun injectKasproHiltFragment(fragment: KasproHiltFragment)
}
