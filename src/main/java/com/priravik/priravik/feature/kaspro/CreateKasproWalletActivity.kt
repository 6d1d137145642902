package com.priravik.priravik.feature.kaspro

/** Creates a Kaspro wallet. */
class CreateKasproWalletActivity : KasproWalletActivityBase()

/** The component's inject method for [CreateKasproWalletActivity]. */
interface CreateKasproWalletActivityEntryPoint {
    fun injectCreateKasproWalletActivity(activity: CreateKasproWalletActivity)
}
