package app.di

import analytics.AnalyticsTracker

import android.content.Context

import address.AddressInteractor

import cache.MemoryCache
import cache.MemoryCacheImpl

import com.google.gson.Gson
import com.priravik.base.R
import com.priravik.priravik.api.ActionHandlerManager
import com.priravik.priravik.api.ParamsProvider
import com.priravik.priravik.api.PingInterceptor
import com.priravik.priravik.api.PriorityDnsResolver
import com.priravik.priravik.api.WebSocketService
import com.priravik.priravik.feature.login.LoginSecondFragmentModel
import com.priravik.priravik.feature.main.MainPresenter
import com.priravik.tools.remoteconfig.RemoteConfigManager

import data.GsonWrapper
import data.IdentityRepository
import data.IdentityRepositoryImpl
import data.OrderDeeplinkRepository

import datasource.LocalDataSource

import debugmanager.DebugManager

import host.HostManager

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

import logging.NetworkLogger

import metrics.Analytics
import metrics.LogAnalytics

import navigation.PermissionsWizardNavigator
import navigation.PreferencesNavigator
import navigation.PremiumNavigator

import network.NetworkManager
import network.NetworkManagerImpl

import neworder.NewOrderController

import orderaddress.OrderAddressPresenter

import prefs.AppPreferences
import prefs.AppPreferencesImpl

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

    val remoteConfigManager: RemoteConfigManager by lazy { NetworkModule.provideRemoteConfigManager(debugManager) }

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

    val analytics: Analytics by lazy { LogAnalytics(debugManager) }

    val networkManager: NetworkManager by lazy { NetworkManagerImpl() }

    val identityRepository: IdentityRepository by lazy { IdentityRepositoryImpl() }

    val memoryCache: MemoryCache by lazy { MemoryCacheImpl() }

    val appPreferences: AppPreferences by lazy { AppPreferencesImpl() }

    val generalAnalytics by lazy { AnalyticsFactory.provideGeneralAnalytics(analytics) }

    val appStartAnalytics by lazy { AnalyticsFactory.provideAppStartAnalytics(analytics) }

    val debugAnalytics by lazy { AnalyticsFactory.provideDebugAnalytics(analytics, debugManager) }

    val locationAnalytics by lazy { AnalyticsFactory.provideLocationAnalytics(analytics) }

    val networkAnalytics by lazy { AnalyticsFactory.provideNetworkAnalytics(analytics, networkManager) }

    val driverAnalytics by lazy { AnalyticsFactory.provideDriverAnalytics(analytics) }

    val vehicleAnalytics by lazy { AnalyticsFactory.provideVehicleAnalytics(analytics) }

    val mapAnalytics by lazy { AnalyticsFactory.provideMapAnalytics(analytics) }

    val updateAnalytics by lazy { AnalyticsFactory.provideUpdateAnalytics(analytics) }

    val linkAnalytics by lazy { AnalyticsFactory.provideLinkAnalytics(analytics) }

    val promoAnalytics by lazy { AnalyticsFactory.providePromoAnalytics(analytics) }

    val paymentsFlowAnalytics by lazy {
        AnalyticsFactory.providePaymentsFlowAnalytics(analytics, paymentsInteractor)
    }

    val deeplinkAnalytics by lazy { AnalyticsFactory.provideDeeplinkAnalytics(analytics) }

    val identityAnalytics by lazy { AnalyticsFactory.provideIdentityAnalytics(analytics) }

    val searchAnalytics by lazy { AnalyticsFactory.provideSearchAnalytics(analytics) }

    val surveyAnalytics by lazy { AnalyticsFactory.provideSurveyAnalytics(analytics) }

    val feedbackAnalytics by lazy { AnalyticsFactory.provideFeedbackAnalytics(analytics) }

    val identityFlowAnalytics by lazy {
        AnalyticsFactory.provideIdentityFlowAnalytics(analytics, identityRepository)
    }

    val communityAnalytics by lazy { AnalyticsFactory.provideCommunityAnalytics(analytics) }

    val analyticsFilter by lazy { AnalyticsFactory.provideAnalyticsFilter() }

    val profileFlowAnalytics by lazy {
        AnalyticsFactory.provideProfileFlowAnalytics(analytics, profileAnalytics)
    }

    val startupAnalytics by lazy { AnalyticsFactory.provideStartupAnalytics(analytics) }

    val cacheAnalytics by lazy { AnalyticsFactory.provideCacheAnalytics(analytics) }

    val memoryCacheAnalytics by lazy {
        AnalyticsFactory.provideMemoryCacheAnalytics(analytics, debugManager, memoryCache)
    }

    val onboardingAnalytics by lazy { AnalyticsFactory.provideOnboardingAnalytics(analytics) }

    val bannerAnalytics by lazy { AnalyticsFactory.provideBannerAnalytics(analytics) }

    val notificationAnalytics by lazy { AnalyticsFactory.provideNotificationAnalytics(analytics) }

    val settingsAnalytics by lazy { AnalyticsFactory.provideSettingsAnalytics(analytics) }

    val filteredAnalytics by lazy { AnalyticsFactory.provideFilteredAnalytics(analytics, analyticsFilter) }

    val tariffAnalytics by lazy { AnalyticsFactory.provideTariffAnalytics(analytics) }

    val orderAnalytics by lazy { AnalyticsFactory.provideOrderAnalytics(analytics) }

    val tripAnalytics by lazy { AnalyticsFactory.provideTripAnalytics(analytics) }

    val addressAnalytics by lazy { AnalyticsFactory.provideAddressAnalytics(analytics) }

    val paymentAnalytics by lazy { AnalyticsFactory.providePaymentAnalytics(analytics) }

    val profileAnalytics by lazy { AnalyticsFactory.provideProfileAnalytics(analytics) }

    val cityAnalytics by lazy { AnalyticsFactory.provideCityAnalytics(analytics) }

    val menuAnalytics by lazy { AnalyticsFactory.provideMenuAnalytics(analytics) }

    val jointTripAnalytics by lazy { AnalyticsFactory.provideJointTripAnalytics(analytics) }

    val chatAnalytics by lazy { AnalyticsFactory.provideChatAnalytics(analytics) }

    val jointTripOrderAnalytics by lazy { AnalyticsFactory.provideJointTripOrderAnalytics(analytics) }

    val ratingAnalytics by lazy { AnalyticsFactory.provideRatingAnalytics(analytics) }

    val orderNotificationAnalytics by lazy {
        AnalyticsFactory.provideOrderNotificationAnalytics(analytics, appPreferences, notificationAnalytics)
    }

    val authAnalytics by lazy { AnalyticsFactory.provideAuthAnalytics(analytics) }

    val filteredSupportAnalytics by lazy {
        AnalyticsFactory.provideFilteredSupportAnalytics(analytics, analyticsFilter)
    }

    val supportAnalytics by lazy { AnalyticsFactory.provideSupportAnalytics(analytics) }

    val historyAnalytics by lazy { AnalyticsFactory.provideHistoryAnalytics(analytics) }

    val bonusAnalytics by lazy { AnalyticsFactory.provideBonusAnalytics(analytics) }

    val remoteConfigAnalytics by lazy {
        AnalyticsFactory.provideRemoteConfigAnalytics(analytics, remoteConfigManager)
    }

    val walletAnalytics by lazy { AnalyticsFactory.provideWalletAnalytics(analytics) }

    val networkLogger by lazy { NetworkLogger() }

    val gson by lazy { GsonWrapper(Gson()) }

    val paramsProvider by lazy { ParamsProvider(context) }

    val pingInterceptor by lazy { PingInterceptor() }

    val priorityDnsResolver by lazy { PriorityDnsResolver(context, remoteConfigManager) }

    val commonInterceptor by lazy { NetworkModule.provideCommonInterceptor(context) }

    val okHttpClient by lazy { NetworkModule.provideOkHttpClient(networkLogger, debugManager) }

    val httpClient by lazy {
        NetworkModule.provideHttpClient(
            context, okHttpClient, debugManager, paramsProvider, gson, commonInterceptor, pingInterceptor,
            remoteConfigManager, priorityDnsResolver
        )
    }

    val jsonHttpClient by lazy { NetworkModule.provideJsonHttpClient(gson, okHttpClient) }

    val dohOkHttpClient by lazy {
        NetworkModule.provideDohOkHttpClient(okHttpClient, commonInterceptor, priorityDnsResolver, remoteConfigManager)
    }

    val remoteConfigSource by lazy { NetworkModule.provideRemoteConfigSource(remoteConfigManager) }

    val analyticsTracker by lazy { AnalyticsTracker() }
    val permissionsWizardNavigator by lazy { PermissionsWizardNavigator() }
    val preferencesNavigator by lazy { PreferencesNavigator() }
    val premiumNavigator by lazy { PremiumNavigator() }
    val primaryLoginService by lazy { PrimaryLoginService() }
    val secondaryLoginService by lazy { SecondaryLoginService() }
    val sharedLoginService by lazy { SharedLoginService() }
    val loginScreenService by lazy { LoginScreenService() }
    val loginSecondFragmentModel by lazy { LoginSecondFragmentModel() }

    val hostManager: HostManager by lazy { HostManager(debugManager, context.getString(R.string.default_host)) }

    val webSocketService: WebSocketService by lazy { WebSocketService(hostManager, debugManager, okHttpClient) }

    val localDataSource: LocalDataSource by lazy { LocalDataSource(context) }
}
