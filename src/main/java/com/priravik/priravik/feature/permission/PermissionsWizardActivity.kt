/*
 * Declares the permissions wizard activity with three field-injected dependencies, and the
 * injector interface that fills them.
 */
package com.priravik.priravik.feature.permission

import analytics.AnalyticsTracker

import com.priravik.tools.remoteconfig.RemoteConfigManager

import javax.inject.Inject

import navigation.PermissionsWizardNavigator

/** Asks for the permissions the app needs. */
class PermissionsWizardActivity : PermissionsWizardActivityBase() {

    @Inject
    lateinit var navigator: PermissionsWizardNavigator

    @Inject
    lateinit var analyticsTracker: AnalyticsTracker

    @Inject
    lateinit var remoteConfigManager: RemoteConfigManager
}

/** The component's inject method for [PermissionsWizardActivity]. */
interface PermissionsWizardActivity_GeneratedInjector {
    /**
     * This must run before any lateinit field is read; an earlier read throws
     * UninitializedPropertyAccessException.
     */
    fun injectPermissionsWizardActivity(activity: PermissionsWizardActivity)
}
