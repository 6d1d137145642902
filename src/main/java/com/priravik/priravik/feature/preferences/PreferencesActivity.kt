package com.priravik.priravik.feature.preferences

import javax.inject.Inject

import navigation.PreferencesNavigator

/** The app's preferences. */
class PreferencesActivity : PreferencesActivityBase() {

    @Inject
    lateinit var navigator: PreferencesNavigator
}

/** The component's inject method for [PreferencesActivity]. */
interface PreferencesActivity_GeneratedInjector {
    fun injectPreferencesActivity(activity: PreferencesActivity)
}
