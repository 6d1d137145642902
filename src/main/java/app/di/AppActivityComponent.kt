/*
 * Hands each activity the objects it needs from AppGraph, and supplies the fragment-component
 * builder and view model factories that Hilt's runtime asks an activity component for. A new
 * instance is made per activity by the retained component's builder, and the fragment components
 * it builds share its graph and the activity's application. Each inject method either does nothing
 * or copies graph properties into the activity, so a lazy graph object is created at the first
 * injection that reads it and the same instance then goes to every later activity.
 */
package app.di

import android.app.Activity

import androidx.fragment.app.Fragment

import com.priravik.priravik.feature.debug.DebugActivity
import com.priravik.priravik.feature.debug.DebugActivity_GeneratedInjector
import com.priravik.priravik.feature.kaspro.CreateKasproWalletActivity
import com.priravik.priravik.feature.kaspro.CreateKasproWalletActivityEntryPoint
import com.priravik.priravik.feature.kaspro.KasproWalletTopUpMethodActivity
import com.priravik.priravik.feature.kaspro.KasproWalletTopUpMethodActivityEntryPoint
import com.priravik.priravik.feature.loader.LoaderActivity
import com.priravik.priravik.feature.loader.LoaderActivityEntryPoint
import com.priravik.priravik.feature.login.LoginActivity
import com.priravik.priravik.feature.login.LoginActivityEntryPoint
import com.priravik.priravik.feature.permission.PermissionsWizardActivity
import com.priravik.priravik.feature.permission.PermissionsWizardActivity_GeneratedInjector
import com.priravik.priravik.feature.permission.PermissionsWizardInjector
import com.priravik.priravik.feature.photo.ViewPhotoActivity
import com.priravik.priravik.feature.photo.ViewPhotoActivity_GeneratedInjector
import com.priravik.priravik.feature.preferences.DecorActivity
import com.priravik.priravik.feature.preferences.DecorActivity_GeneratedInjector
import com.priravik.priravik.feature.preferences.PreferencesActivity
import com.priravik.priravik.feature.preferences.PreferencesActivity_GeneratedInjector
import com.priravik.priravik.feature.preferences.PreferencesInjector
import com.priravik.priravik.feature.premium.PremiumDetailsActivity
import com.priravik.priravik.feature.premium.PremiumDetailsActivity_GeneratedInjector
import com.priravik.priravik.feature.premium.PremiumDetailsInjector

import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponent

/**
 * One activity's component: each screen's base casts it to the screen's entry point and calls its
 * inject method, which fills the screen with objects of the app's graph. A new screen adds its
 * entry point to the list below and its inject method to the body.
 */
class AppActivityComponent(private val graph: AppGraph, private val activity: Activity) :
    ActivityComponent, GeneratedComponent,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    DefaultViewModelFactories.ActivityEntryPoint,
    LoaderActivityEntryPoint,
    LoginActivityEntryPoint,
    CreateKasproWalletActivityEntryPoint,
    KasproWalletTopUpMethodActivityEntryPoint,
    PermissionsWizardActivity_GeneratedInjector,
    ViewPhotoActivity_GeneratedInjector,
    DecorActivity_GeneratedInjector,
    PreferencesActivity_GeneratedInjector,
    PremiumDetailsActivity_GeneratedInjector,
    DebugActivity_GeneratedInjector {

    /**
     * The builder ignores the fragment it is given and returns itself; build makes a new
     * AppFragmentComponent over the same graph and this activity's application, so no per-fragment
     * state is kept here.
     */
    override fun fragmentComponentBuilder() = object : FragmentComponentBuilder {
        override fun fragment(fragment: Fragment) = this

        override fun build() = AppFragmentComponent(graph, activity.application)
    }

    /**
     * Built anew on each call; hiltViewModelFactories routes every view model to the default
     * factory.
     */
    override fun getHiltInternalFactoryFactory() = hiltViewModelFactories(activity.application)

    /**
     * The loader, login and wallet activities get nothing from this component; their entry points
     * exist so the cast their bases make succeeds.
     */
    override fun injectLoaderActivity(activity: LoaderActivity) = Unit

    override fun injectLoginActivity(activity: LoginActivity) = Unit

    override fun injectCreateKasproWalletActivity(activity: CreateKasproWalletActivity) = Unit

    override fun injectKasproWalletTopUpMethodActivity(activity: KasproWalletTopUpMethodActivity) = Unit

    /**
     * Sets the navigator, tracker and remote config through the wizard's injector; all three are
     * lazy graph objects, so the first wizard shown creates them and later ones share them.
     */
    override fun injectPermissionsWizardActivity(activity: PermissionsWizardActivity) {
        PermissionsWizardInjector.injectNavigator(activity, graph.permissionsWizardNavigator)
        PermissionsWizardInjector.injectAnalyticsTracker(activity, graph.analyticsTracker)
        PermissionsWizardInjector.injectRemoteConfigManager(activity, graph.remoteConfigManager)
    }

    override fun injectViewPhotoActivity(activity: ViewPhotoActivity) = Unit

    override fun injectDecorActivity(activity: DecorActivity) = Unit

    /**
     * The navigator is a graph singleton, so every preferences activity gets the same instance.
     */
    override fun injectPreferencesActivity(activity: PreferencesActivity) {
        PreferencesInjector.injectNavigator(activity, graph.preferencesNavigator)
    }

    /**
     * The same premiumNavigator instance is also injected into PremiumProgramFragment by the
     * fragment component.
     */
    override fun injectPremiumDetailsActivity(activity: PremiumDetailsActivity) {
        PremiumDetailsInjector.injectNavigator(activity, graph.premiumNavigator)
    }

    /**
     * Assigns fields directly rather than through an injector; reading webSocketService also
     * builds okHttpClient, and hostManager reads the default host string from resources on its
     * first use.
     */
    override fun injectDebugActivity(activity: DebugActivity) {
        activity.hostManager = graph.hostManager
        activity.webSocketService = graph.webSocketService
        activity.debugManager = graph.debugManager
        activity.localDataSource = graph.localDataSource
    }
}
