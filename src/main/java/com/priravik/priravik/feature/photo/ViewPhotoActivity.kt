package com.priravik.priravik.feature.photo

/** Shows a photo. */
class ViewPhotoActivity : ViewPhotoActivityBase()

/** The component's inject method for [ViewPhotoActivity]. */
interface ViewPhotoActivity_GeneratedInjector {
    fun injectViewPhotoActivity(activity: ViewPhotoActivity)
}
