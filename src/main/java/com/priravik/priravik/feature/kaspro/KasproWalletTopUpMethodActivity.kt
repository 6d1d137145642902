package com.priravik.priravik.feature.kaspro

/** Picks how to top up the Kaspro wallet. */
class KasproWalletTopUpMethodActivity : KasproWalletTopUpMethodActivityBase()

/** The component's inject method for [KasproWalletTopUpMethodActivity]. */
interface KasproWalletTopUpMethodActivityEntryPoint {
    fun injectKasproWalletTopUpMethodActivity(activity: KasproWalletTopUpMethodActivity)
}
