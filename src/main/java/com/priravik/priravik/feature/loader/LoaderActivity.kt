package com.priravik.priravik.feature.loader

/** The app's launcher screen. */
class LoaderActivity : LoaderActivityBase()

/** The component's inject method for [LoaderActivity]. */
interface LoaderActivityEntryPoint {
    fun injectLoaderActivity(activity: LoaderActivity)
}
