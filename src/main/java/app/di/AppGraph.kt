package app.di

import analytics.AnalyticsTracker

import android.content.Context

import address.AddressInteractor

import com.priravik.priravik.api.ActionHandlerManager
import com.priravik.priravik.feature.login.LoginSecondFragmentModel
import com.priravik.priravik.feature.main.MainPresenter
import com.priravik.tools.remoteconfig.RemoteConfigManager

import data.OrderDeeplinkRepository

import debugmanager.DebugManager

import interactor.ChangeCityInteractor
import interactor.CityInteractor
import interactor.LogoutInteractor
import interactor.MenuInteractor
import interactor.NavigateInteractor
import interactor.NotificationsInteractor
import interactor.OrderInteractor
import interactor.PaymentsInteractor
import interactor.PaymentsInteractorImpl
import interactor.PushMessagesInteractor
import interactor.SuggestAddressInteractor
import interactor.TripsInteractor
import interactor.TripsInteractorImpl

import la.AuthInteractor
import la.AuthInteractorImpl
import la.SettingsInteractor
import la.SettingsInteractorImpl
import la.TariffsInteractor
import la.TariffsInteractorImpl

import navigation.PermissionsWizardNavigator
import navigation.PreferencesNavigator
import navigation.PremiumNavigator

import neworder.NewOrderController

import orderaddress.OrderAddressPresenter

import remoteconfig.RemoteConfigManagerImpl

import services.LoginScreenService
import services.PrimaryLoginService
import services.SecondaryLoginService
import services.SharedLoginService

import updates.AppsUpdatesManager

/**
 * The app's object graph, created once by the Application: each object is made on first use and
 * then shared.
 */
class AppGraph(val context: Context) {

    val debugManager: DebugManager by lazy { DebugManager(context) }

    val remoteConfigManager: RemoteConfigManager by lazy { RemoteConfigManagerImpl(debugManager) }

    val orderDeeplinkRepository by lazy { OrderDeeplinkRepository() }
    val authInteractor: AuthInteractor by lazy { AuthInteractorImpl() }
    val settingsInteractor: SettingsInteractor by lazy { SettingsInteractorImpl() }
    val tariffsInteractor: TariffsInteractor by lazy { TariffsInteractorImpl() }
    val tripsInteractor: TripsInteractor by lazy { TripsInteractorImpl() }
    val paymentsInteractor: PaymentsInteractor by lazy { PaymentsInteractorImpl() }
    val suggestAddressInteractor by lazy { SuggestAddressInteractor() }
    val orderInteractor by lazy { OrderInteractor() }
    val cityInteractor by lazy { CityInteractor() }
    val navigateInteractor by lazy { NavigateInteractor() }
    val appsUpdatesManager by lazy { AppsUpdatesManager() }
    val pushMessagesInteractor by lazy { PushMessagesInteractor() }
    val menuInteractor by lazy { MenuInteractor() }
    val notificationsInteractor by lazy { NotificationsInteractor() }
    val changeCityInteractor by lazy { ChangeCityInteractor() }
    val logoutInteractor by lazy { LogoutInteractor() }
    val newOrderController by lazy { NewOrderController() }
    val actionHandlerManager by lazy { ActionHandlerManager() }
    val addressInteractor by lazy { AddressInteractor() }

    val mainPresenter: MainPresenter by lazy {
        MainScreenFactory.createMainScreen(context, orderDeeplinkRepository, authInteractor,
            suggestAddressInteractor, orderInteractor, cityInteractor, tripsInteractor, navigateInteractor,
            paymentsInteractor, tariffsInteractor, appsUpdatesManager, pushMessagesInteractor, menuInteractor,
            notificationsInteractor, changeCityInteractor, logoutInteractor, newOrderController,
            remoteConfigManager, debugManager, actionHandlerManager)
    }

    val orderAddressPresenter: OrderAddressPresenter by lazy {
        OrderAddressFactory.createOrderAddressScreen(context, authInteractor, settingsInteractor,
            suggestAddressInteractor, orderInteractor, tripsInteractor, navigateInteractor, addressInteractor,
            debugManager, newOrderController)
    }

    val analyticsTracker by lazy { AnalyticsTracker() }
    val permissionsWizardNavigator by lazy { PermissionsWizardNavigator() }
    val preferencesNavigator by lazy { PreferencesNavigator() }
    val premiumNavigator by lazy { PremiumNavigator() }
    val primaryLoginService by lazy { PrimaryLoginService() }
    val secondaryLoginService by lazy { SecondaryLoginService() }
    val sharedLoginService by lazy { SharedLoginService() }
    val loginScreenService by lazy { LoginScreenService() }
    val loginSecondFragmentModel by lazy { LoginSecondFragmentModel() }
}
