/*
 * Opens each listed activity and fragment through StartApp.open under Robolectric, so the test
 * throws if any screen's injection or setup fails. For a few screens it then uses assertSame to
 * check that the injected navigators, services, trackers and models are the very instances the app
 * graph holds.
 */
package app.di

import accountdetails.AccountDetailsFragment

import accountreplenish.ReplenishFragment

import app.StartApp

import com.priravik.priravik.PriravikApp
import com.priravik.priravik.feature.kaspro.CreateKasproConfirmCodeFragment
import com.priravik.priravik.feature.kaspro.CreateKasproPersonalInfoFragment
import com.priravik.priravik.feature.kaspro.CreateKasproWalletActivity
import com.priravik.priravik.feature.kaspro.KasproHiltFragment
import com.priravik.priravik.feature.kaspro.KasproWalletTopUpMethodActivity
import com.priravik.priravik.feature.loader.LoaderActivity
import com.priravik.priravik.feature.login.LoginActivity
import com.priravik.priravik.feature.login.LoginFragment
import com.priravik.priravik.feature.login.LoginSecondFragment
import com.priravik.priravik.feature.permission.PermissionsWizardActivity
import com.priravik.priravik.feature.photo.ViewPhotoActivity
import com.priravik.priravik.feature.preferences.DecorActivity
import com.priravik.priravik.feature.preferences.PreferencesActivity
import com.priravik.priravik.feature.premium.PremiumDetailsActivity
import com.priravik.priravik.feature.premium.PremiumProgramFragment

import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    private val graph = (RuntimeEnvironment.getApplication() as PriravikApp).graph

    /**
     * Reified so the class name comes from the type argument; the cast throws if open returns a
     * different type.
     */
    private inline fun <reified T> open(): T = StartApp.open(T::class.java.name) as T

    @Test
    fun everyActivityOpensInjectedFromTheGraph() {
        // Each activity is built and set up as its own class, while the fragments below are added
        // to the launcher activity.
        open<LoaderActivity>()
        open<LoginActivity>()
        open<CreateKasproWalletActivity>()
        open<KasproWalletTopUpMethodActivity>()
        open<ViewPhotoActivity>()
        open<DecorActivity>()
        val wizard = open<PermissionsWizardActivity>()
        // assertSame, not equality: the wizard must hold the graph's own objects, so the graph
        // getter must return the instance it injected.
        assertSame(graph.permissionsWizardNavigator, wizard.navigator)
        assertSame(graph.analyticsTracker, wizard.analyticsTracker)
        assertSame(graph.remoteConfigManager, wizard.remoteConfigManager)
        assertSame(graph.preferencesNavigator, open<PreferencesActivity>().navigator)
        assertSame(graph.premiumNavigator, open<PremiumDetailsActivity>().navigator)
    }

    @Test
    fun everyFragmentOpensInjectedFromTheGraph() {
        open<KasproHiltFragment>()
        open<CreateKasproConfirmCodeFragment>()
        open<CreateKasproPersonalInfoFragment>()
        open<AccountDetailsFragment>()
        open<ReplenishFragment>()
        val login = open<LoginFragment>()
        assertSame(graph.loginScreenService, login.loginScreenService)
        // sharedLoginService is checked in both login fragments, so the two fragments must share
        // one instance from the graph.
        assertSame(graph.sharedLoginService, login.sharedLoginService)
        val second = open<LoginSecondFragment>()
        assertSame(graph.primaryLoginService, second.primaryLoginService)
        assertSame(graph.secondaryLoginService, second.secondaryLoginService)
        assertSame(graph.sharedLoginService, second.sharedLoginService)
        assertSame(graph.loginSecondFragmentModel, second.model)
        assertSame(graph.premiumNavigator, open<PremiumProgramFragment>().navigator)
    }
}
