/*
 * Supplies each fragment's dependencies from the same AppGraph its activity uses, so fragments and
 * activities share every lazy graph object. Only the two login fragments and the premium program
 * fragment receive anything; the other inject methods return Unit. The Application is kept solely
 * to build Hilt's view model factories.
 */
package app.di

import accountdetails.AccountDetailsFragment
import accountdetails.AccountDetailsFragment_GeneratedInjector

import accountreplenish.ReplenishFragment
import accountreplenish.ReplenishFragment_GeneratedInjector

import android.app.Application

import com.priravik.priravik.feature.kaspro.CreateKasproConfirmCodeFragment
import com.priravik.priravik.feature.kaspro.CreateKasproConfirmCodeFragmentEntryPoint
import com.priravik.priravik.feature.kaspro.CreateKasproPersonalInfoFragment
import com.priravik.priravik.feature.kaspro.CreateKasproPersonalInfoFragmentEntryPoint
import com.priravik.priravik.feature.kaspro.KasproHiltFragment
import com.priravik.priravik.feature.kaspro.KasproHiltFragmentEntryPoint
import com.priravik.priravik.feature.login.LoginFragment
import com.priravik.priravik.feature.login.LoginFragmentEntryPoint
import com.priravik.priravik.feature.login.LoginFragmentInjector
import com.priravik.priravik.feature.login.LoginSecondFragment
import com.priravik.priravik.feature.login.LoginSecondFragmentEntryPoint
import com.priravik.priravik.feature.login.LoginSecondFragmentInjector
import com.priravik.priravik.feature.premium.PremiumProgramFragment
import com.priravik.priravik.feature.premium.PremiumProgramFragment_GeneratedInjector
import com.priravik.priravik.feature.premium.PremiumProgramInjector

import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.internal.GeneratedComponent

/**
 * One fragment's component, built from its activity's: each fragment's base casts it to the
 * fragment's entry point and calls its inject method. A new fragment adds its entry point to the
 * list below and its inject method to the body.
 */
class AppFragmentComponent(private val graph: AppGraph, private val application: Application) :
    FragmentComponent, GeneratedComponent,
    DefaultViewModelFactories.FragmentEntryPoint,
    KasproHiltFragmentEntryPoint,
    CreateKasproConfirmCodeFragmentEntryPoint,
    CreateKasproPersonalInfoFragmentEntryPoint,
    LoginFragmentEntryPoint,
    LoginSecondFragmentEntryPoint,
    PremiumProgramFragment_GeneratedInjector,
    AccountDetailsFragment_GeneratedInjector,
    ReplenishFragment_GeneratedInjector {

    /**
     * Same factories as the activity component's: every view model falls to the default factory
     * because no Hilt view models are bound.
     */
    override fun getHiltInternalFactoryFactory() = hiltViewModelFactories(application)

    /**
     * The wallet fragments receive nothing here; their entry points exist so the cast made by
     * their bases succeeds.
     */
    override fun injectKasproHiltFragment(fragment: KasproHiltFragment) = Unit

    override fun injectCreateKasproConfirmCodeFragment(fragment: CreateKasproConfirmCodeFragment) = Unit

    override fun injectCreateKasproPersonalInfoFragment(fragment: CreateKasproPersonalInfoFragment) = Unit

    /**
     * Both login fragments are given the one sharedLoginService instance, so they hold the same
     * object.
     */
    override fun injectLoginFragment(fragment: LoginFragment) {
        LoginFragmentInjector.injectLoginScreenService(fragment, graph.loginScreenService)
        LoginFragmentInjector.injectSharedLoginService(fragment, graph.sharedLoginService)
    }

    /**
     * The model is a graph singleton, so each new LoginSecondFragment gets the same model
     * instance, not a fresh one, along with the three shared services.
     */
    override fun injectLoginSecondFragment(fragment: LoginSecondFragment) {
        LoginSecondFragmentInjector.injectPrimaryLoginService(fragment, graph.primaryLoginService)
        LoginSecondFragmentInjector.injectSecondaryLoginService(fragment, graph.secondaryLoginService)
        LoginSecondFragmentInjector.injectSharedLoginService(fragment, graph.sharedLoginService)
        LoginSecondFragmentInjector.injectModel(fragment, graph.loginSecondFragmentModel)
    }

    /**
     * The same navigator instance that PremiumDetailsActivity receives.
     */
    override fun injectPremiumProgramFragment(fragment: PremiumProgramFragment) {
        PremiumProgramInjector.injectNavigator(fragment, graph.premiumNavigator)
    }

    /**
     * The account details and replenish fragments are given no graph objects by this component.
     */
    override fun injectAccountDetailsFragment(fragment: AccountDetailsFragment) = Unit

    override fun injectReplenishFragment(fragment: ReplenishFragment) = Unit
}
