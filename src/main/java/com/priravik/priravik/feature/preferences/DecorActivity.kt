package com.priravik.priravik.feature.preferences

/** The app's decor settings. */
class DecorActivity : DecorActivityBase()

/** The component's inject method for [DecorActivity]. */
interface DecorActivity_GeneratedInjector {
    fun injectDecorActivity(activity: DecorActivity)
}
