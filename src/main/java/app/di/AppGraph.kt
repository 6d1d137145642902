package app.di

import analytics.AnalyticsTracker

import android.content.Context

import com.priravik.priravik.feature.login.LoginSecondFragmentModel
import com.priravik.tools.remoteconfig.RemoteConfigManager

import debugmanager.DebugManager

import navigation.PermissionsWizardNavigator
import navigation.PreferencesNavigator
import navigation.PremiumNavigator

import remoteconfig.RemoteConfigManagerImpl

import services.LoginScreenService
import services.PrimaryLoginService
import services.SecondaryLoginService
import services.SharedLoginService

/**
 * The app's object graph, created once by the Application: each object is made on first use and
 * then shared.
 */
class AppGraph(val context: Context) {

    val debugManager: DebugManager by lazy { DebugManager(context) }

    val remoteConfigManager: RemoteConfigManager by lazy { RemoteConfigManagerImpl(debugManager) }

    val analyticsTracker: AnalyticsTracker by lazy { AnalyticsTracker() }

    val permissionsWizardNavigator: PermissionsWizardNavigator by lazy { PermissionsWizardNavigator() }

    val preferencesNavigator: PreferencesNavigator by lazy { PreferencesNavigator() }

    val premiumNavigator: PremiumNavigator by lazy { PremiumNavigator() }

    val primaryLoginService: PrimaryLoginService by lazy { PrimaryLoginService() }

    val secondaryLoginService: SecondaryLoginService by lazy { SecondaryLoginService() }

    val sharedLoginService: SharedLoginService by lazy { SharedLoginService() }

    val loginScreenService: LoginScreenService by lazy { LoginScreenService() }

    val loginSecondFragmentModel: LoginSecondFragmentModel by lazy { LoginSecondFragmentModel() }
}
