/*
 * Wires the app's objects by hand: every property is a Kotlin lazy, so its first read builds the
 * object together with whatever other properties its initializer reads, and later reads return
 * that same instance; only tripViewModel and rentCarAgreementViewModel make a new object on each
 * call. Construction therefore follows the order of reads, not of declarations, so a property may
 * use one declared below it. Kotlin's default lazy is synchronized, so concurrent first reads of
 * one property still build a single instance.
 */
package app.di

import android.content.Context

import address.AddressInteractor
import address.AddressRepository
import address.AddressRepositoryImpl

import analytics.AnalyticsTracker

import cache.MemoryCache
import cache.MemoryCacheImpl

import com.google.gson.Gson
import com.priravik.base.R
import com.priravik.priravik.api.ActionHandlerManager
import com.priravik.priravik.api.InMemoryTripApi
import com.priravik.priravik.api.ParamsProvider
import com.priravik.priravik.api.PingInterceptor
import com.priravik.priravik.api.PriorityDnsResolver
import com.priravik.priravik.api.TripApi
import com.priravik.priravik.api.WebSocketService
import com.priravik.priravik.feature.login.LoginSecondFragmentModel
import com.priravik.priravik.feature.main.MainPresenter
import com.priravik.priravik.feature.order.rent_car_agreement.RentCarAgreementViewModel
import com.priravik.priravik.feature.trip.TripViewModel
import com.priravik.tools.remoteconfig.RemoteConfigManager

import data.GsonWrapper
import data.IdentityRepository
import data.IdentityRepositoryImpl
import data.OrderDeeplinkRepository

import datasource.LocalDataSource

import debugmanager.DebugManager

import domain.CurrentTripFavoritesUseCase
import domain.CurrentTripFavoritesUseCaseImpl
import domain.RouteRepository
import domain.RouteRepositoryImpl

import host.HostManager

import interactor.ChangeCityInteractor
import interactor.CityInteractor
import interactor.LogoutInteractor
import interactor.MenuInteractor
import interactor.NavigateInteractor
import interactor.NotificationsInteractor
import interactor.OrderInteractor
import interactor.OrderManager
import interactor.OrderManagerImpl
import interactor.PaymentsInteractor
import interactor.PaymentsInteractorImpl
import interactor.PushMessagesInteractor
import interactor.SuggestAddressInteractor
import interactor.TripsInteractorImpl

import la.AuctionInteractor
import la.AuctionInteractorImpl
import la.AuthInteractorImpl
import la.CalculateInteractor
import la.CalculateInteractorImpl
import la.CitiesInteractorImpl
import la.FavoritesInteractor
import la.FavoritesInteractorImpl
import la.LocationRepository
import la.LocationRepositoryImpl
import la.PaymentMethodsInteractor
import la.PaymentMethodsInteractorImpl
import la.PaymentRepository
import la.PaymentRepositoryImpl
import la.RaiseFareRepository
import la.RaiseFareRepositoryImpl
import la.SettingsInteractor
import la.SettingsInteractorImpl
import la.TariffClassInteractor
import la.TariffClassInteractorImpl
import la.TariffsInteractorImpl
import la.TicketsInteractor
import la.TicketsInteractorImpl
import la.TripPenaltyInteractor
import la.TripPenaltyInteractorImpl
import la.WebSocketInteractorImpl

import location.LocationProvider
import location.LocationProviderImpl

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

import repository.TripRepositoryImpl

import services.LoginScreenService
import services.PrimaryLoginService
import services.SecondaryLoginService
import services.SharedLoginService

import settings.SettingsStore
import settings.SettingsStoreImpl

import updates.AppsUpdatesManager

/**
 * The app's object graph, created once by the Application: each object is made on first use and
 * then shared.
 */
class AppGraph(val context: Context) {

    /**
     * Many objects take this one, among them remote config, analytics, the host manager and the
     * HTTP clients, so it is built by the first read of any of them.
     */
    val debugManager: DebugManager by lazy { DebugManager(context) }

    /**
     * Made by NetworkModule from the debug manager; the DNS resolver, HTTP clients, trip
     * repository and trip view model all share this instance.
     */
    val remoteConfigManager: RemoteConfigManager by lazy { NetworkModule.provideRemoteConfigManager(debugManager) }

    val orderDeeplinkRepository by lazy { OrderDeeplinkRepository() }
    /** The taxi backend (its stand-in). */
    val tripApi: TripApi by lazy { InMemoryTripApi() }
    /**
     * Reads gson.gson, so the first read here also builds the GsonWrapper declared further down.
     */
    val authInteractor by lazy { AuthInteractorImpl(context, gson.gson, tripApi) }
    val settingsInteractor: SettingsInteractor by lazy { SettingsInteractorImpl() }
    val tariffsInteractor by lazy { TariffsInteractorImpl(tripApi) }
    /**
     * Uses memoryCache, declared below; lazy reads make the declaration order irrelevant.
     */
    val tripsInteractor by lazy { TripsInteractorImpl(tripApi, memoryCache) }
    /**
     * PaymentsFlowAnalytics later receives this same instance.
     */
    val paymentsInteractor: PaymentsInteractor by lazy { PaymentsInteractorImpl() }
    /**
     * These take no arguments; several are shared by mainPresenter and orderAddressPresenter.
     */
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

    /**
     * MainScreenFactory receives twenty shared objects; one presenter instance then serves every
     * read of this property for the graph's lifetime.
     */
    val mainPresenter: MainPresenter by lazy {
        MainScreenFactory.createMainScreen(context, orderDeeplinkRepository, authInteractor,
            suggestAddressInteractor, orderInteractor, cityInteractor, tripsInteractor, navigateInteractor,
            paymentsInteractor, tariffsInteractor, appsUpdatesManager, pushMessagesInteractor, menuInteractor,
            notificationsInteractor, changeCityInteractor, logoutInteractor, newOrderController,
            remoteConfigManager, debugManager, actionHandlerManager)
    }

    /**
     * Shares the suggest-address, order, trips and navigate interactors and the new-order
     * controller with mainPresenter, so both screens act on the same instances.
     */
    val orderAddressPresenter: OrderAddressPresenter by lazy {
        OrderAddressFactory.createOrderAddressScreen(context, authInteractor, settingsInteractor,
            suggestAddressInteractor, orderInteractor, tripsInteractor, navigateInteractor, addressInteractor,
            debugManager, newOrderController)
    }

    /**
     * The single Analytics that every analytics object below wraps; LogAnalytics is given the
     * debug manager.
     */
    val analytics: Analytics by lazy { LogAnalytics(debugManager) }

    val networkManager: NetworkManager by lazy { NetworkManagerImpl() }

    val identityRepository: IdentityRepository by lazy { IdentityRepositoryImpl() }

    val memoryCache: MemoryCache by lazy { MemoryCacheImpl() }

    val appPreferences: AppPreferences by lazy { AppPreferencesImpl() }

    /**
     * Each analytics property asks AnalyticsFactory for its object; most pass only analytics, some
     * also pass one or two other graph objects.
     */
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

    /**
     * Gets the same paymentsInteractor instance the screens use.
     */
    val paymentsFlowAnalytics by lazy {
        AnalyticsFactory.providePaymentsFlowAnalytics(analytics, paymentsInteractor)
    }

    val deeplinkAnalytics by lazy { AnalyticsFactory.provideDeeplinkAnalytics(analytics) }

    val identityAnalytics by lazy { AnalyticsFactory.provideIdentityAnalytics(analytics) }

    val searchAnalytics by lazy { AnalyticsFactory.provideSearchAnalytics(analytics) }

    val surveyAnalytics by lazy { AnalyticsFactory.provideSurveyAnalytics(analytics) }

    val feedbackAnalytics by lazy { AnalyticsFactory.provideFeedbackAnalytics(analytics) }

    /**
     * Reading this also builds identityRepository if nothing has yet.
     */
    val identityFlowAnalytics by lazy {
        AnalyticsFactory.provideIdentityFlowAnalytics(analytics, identityRepository)
    }

    val communityAnalytics by lazy { AnalyticsFactory.provideCommunityAnalytics(analytics) }

    /**
     * One filter instance is shared by filteredAnalytics and filteredSupportAnalytics.
     */
    val analyticsFilter by lazy { AnalyticsFactory.provideAnalyticsFilter() }

    /**
     * Reads profileAnalytics, declared further down, so a first read here builds that too, and
     * both hold the same instance.
     */
    val profileFlowAnalytics by lazy {
        AnalyticsFactory.provideProfileFlowAnalytics(analytics, profileAnalytics)
    }

    val startupAnalytics by lazy { AnalyticsFactory.provideStartupAnalytics(analytics) }

    val cacheAnalytics by lazy { AnalyticsFactory.provideCacheAnalytics(analytics) }

    /**
     * Gets the same memoryCache instance that tripsInteractor and routeRepository use.
     */
    val memoryCacheAnalytics by lazy {
        AnalyticsFactory.provideMemoryCacheAnalytics(analytics, debugManager, memoryCache)
    }

    val onboardingAnalytics by lazy { AnalyticsFactory.provideOnboardingAnalytics(analytics) }

    val bannerAnalytics by lazy { AnalyticsFactory.provideBannerAnalytics(analytics) }

    val notificationAnalytics by lazy { AnalyticsFactory.provideNotificationAnalytics(analytics) }

    val settingsAnalytics by lazy { AnalyticsFactory.provideSettingsAnalytics(analytics) }

    /**
     * Pairs the shared Analytics with the shared filter.
     */
    val filteredAnalytics by lazy { AnalyticsFactory.provideFilteredAnalytics(analytics, analyticsFilter) }

    val tariffAnalytics by lazy { AnalyticsFactory.provideTariffAnalytics(analytics) }

    val orderAnalytics by lazy { AnalyticsFactory.provideOrderAnalytics(analytics) }

    /**
     * The trip view model receives this object alongside the general analytics.
     */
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

    /**
     * Takes notificationAnalytics as well, the same instance the graph hands out on its own.
     */
    val orderNotificationAnalytics by lazy {
        AnalyticsFactory.provideOrderNotificationAnalytics(analytics, appPreferences, notificationAnalytics)
    }

    val authAnalytics by lazy { AnalyticsFactory.provideAuthAnalytics(analytics) }

    /**
     * Same Analytics and filter as filteredAnalytics, but a separate object.
     */
    val filteredSupportAnalytics by lazy {
        AnalyticsFactory.provideFilteredSupportAnalytics(analytics, analyticsFilter)
    }

    val supportAnalytics by lazy { AnalyticsFactory.provideSupportAnalytics(analytics) }

    val historyAnalytics by lazy { AnalyticsFactory.provideHistoryAnalytics(analytics) }

    val bonusAnalytics by lazy { AnalyticsFactory.provideBonusAnalytics(analytics) }

    /**
     * Shares remoteConfigManager with the network stack.
     */
    val remoteConfigAnalytics by lazy {
        AnalyticsFactory.provideRemoteConfigAnalytics(analytics, remoteConfigManager)
    }

    val walletAnalytics by lazy { AnalyticsFactory.provideWalletAnalytics(analytics) }

    val networkLogger by lazy { NetworkLogger() }

    /**
     * One wrapped Gson serves auth, the HTTP client and the JSON client.
     */
    val gson by lazy { GsonWrapper(Gson()) }

    val paramsProvider by lazy { ParamsProvider(context) }

    val pingInterceptor by lazy { PingInterceptor() }

    /**
     * Reads remoteConfigManager, so resolving names can depend on remote configuration from its
     * first use.
     */
    val priorityDnsResolver by lazy { PriorityDnsResolver(context, remoteConfigManager) }

    val commonInterceptor by lazy { NetworkModule.provideCommonInterceptor(context) }

    /**
     * The base client; httpClient, jsonHttpClient, dohOkHttpClient and webSocketService all build
     * on this one instance.
     */
    val okHttpClient by lazy { NetworkModule.provideOkHttpClient(networkLogger, debugManager) }

    /**
     * A first read here builds most of the network stack: the params provider, both interceptors,
     * the DNS resolver and, through them, the remote config manager.
     */
    val httpClient by lazy {
        NetworkModule.provideHttpClient(
            context, okHttpClient, debugManager, paramsProvider, gson, commonInterceptor, pingInterceptor,
            remoteConfigManager, priorityDnsResolver
        )
    }

    val jsonHttpClient by lazy { NetworkModule.provideJsonHttpClient(gson, okHttpClient) }

    /**
     * Reuses okHttpClient, the common interceptor and the DNS resolver that httpClient also
     * receives.
     */
    val dohOkHttpClient by lazy {
        NetworkModule.provideDohOkHttpClient(okHttpClient, commonInterceptor, priorityDnsResolver, remoteConfigManager)
    }

    val remoteConfigSource by lazy { NetworkModule.provideRemoteConfigSource(remoteConfigManager) }

    /**
     * Injected into the permissions wizard by AppActivityComponent.
     */
    val analyticsTracker by lazy { AnalyticsTracker() }
    val permissionsWizardNavigator by lazy { PermissionsWizardNavigator() }
    val preferencesNavigator by lazy { PreferencesNavigator() }
    val premiumNavigator by lazy { PremiumNavigator() }
    /**
     * The login services and the second fragment's model are graph singletons handed to the login
     * fragments by AppFragmentComponent.
     */
    val primaryLoginService by lazy { PrimaryLoginService() }
    val secondaryLoginService by lazy { SecondaryLoginService() }
    val sharedLoginService by lazy { SharedLoginService() }
    val loginScreenService by lazy { LoginScreenService() }
    val loginSecondFragmentModel by lazy { LoginSecondFragmentModel() }

    /**
     * Reads the default host from resources at first use, together with the debug manager.
     */
    val hostManager: HostManager by lazy { HostManager(debugManager, context.getString(R.string.default_host)) }

    /**
     * Uses the same okHttpClient as the HTTP clients.
     */
    val webSocketService: WebSocketService by lazy { WebSocketService(hostManager, debugManager, okHttpClient) }

    /**
     * Handed to DebugActivity together with hostManager, webSocketService and debugManager.
     */
    val localDataSource: LocalDataSource by lazy { LocalDataSource(context) }

    /**
     * Builds on the auth and tariffs interactors, so a first read creates both if needed.
     */
    val citiesInteractor by lazy { CitiesInteractorImpl(authInteractor, tariffsInteractor) }
    /**
     * Like the interactors below, wraps tripApi alone.
     */
    val calculateInteractor: CalculateInteractor by lazy { CalculateInteractorImpl(tripApi) }

    /** The live connection; it also brings the trips' updates (EtaUpdatesUseCase). */
    val webSocketInteractor by lazy { WebSocketInteractorImpl(tripApi) }
    val tripPenaltyInteractor: TripPenaltyInteractor by lazy { TripPenaltyInteractorImpl(tripApi) }
    val favoritesInteractor: FavoritesInteractor by lazy { FavoritesInteractorImpl(tripApi) }
    val ticketsInteractor: TicketsInteractor by lazy { TicketsInteractorImpl(tripApi) }
    val auctionInteractor: AuctionInteractor by lazy { AuctionInteractorImpl(tripApi) }
    /**
     * Built from the context and shared by every trip view model.
     */
    val locationProvider: LocationProvider by lazy { LocationProviderImpl(context) }
    /**
     * Gets the general analytics, not tripAnalytics, and the same tripsInteractor the view model
     * receives.
     */
    val tripRepository by lazy { TripRepositoryImpl(tripApi, tripsInteractor, analytics, remoteConfigManager) }
    /**
     * Uses the same memoryCache instance as tripsInteractor.
     */
    val routeRepository: RouteRepository by lazy { RouteRepositoryImpl(context, tripApi, tripsInteractor, memoryCache) }
    /**
     * Builds on authInteractor, like citiesInteractor.
     */
    val paymentMethodsInteractor: PaymentMethodsInteractor by lazy { PaymentMethodsInteractorImpl(authInteractor) }
    /**
     * Builds on ticketsInteractor, the instance the trip view model also receives.
     */
    val locationRepository: LocationRepository by lazy { LocationRepositoryImpl(ticketsInteractor) }
    /**
     * Builds on tariffsInteractor, shared with citiesInteractor.
     */
    val tariffClassInteractor: TariffClassInteractor by lazy { TariffClassInteractorImpl(tariffsInteractor) }
    /**
     * Reads status times from tripRepository and kept trips from tripsInteractor, the same
     * instances the trip view model receives.
     */
    val addressRepository: AddressRepository by lazy { AddressRepositoryImpl(tripRepository, tripsInteractor) }
    /**
     * Built from the context; one store for every trip view model.
     */
    val settingsStore: SettingsStore by lazy { SettingsStoreImpl(context) }
    val paymentRepository: PaymentRepository by lazy { PaymentRepositoryImpl() }
    val orderManager: OrderManager by lazy { OrderManagerImpl() }
    /**
     * Wraps tripApi alone.
     */
    val raiseFareRepository: RaiseFareRepository by lazy { RaiseFareRepositoryImpl(tripApi) }
    /**
     * Combines the favorites interactor with tripApi directly.
     */
    val currentTripFavoritesUseCase: CurrentTripFavoritesUseCase by lazy {
        CurrentTripFavoritesUseCaseImpl(favoritesInteractor, tripApi)
    }

    /** A new trip screen's view model. */
    fun tripViewModel() = TripViewModel(
        tripApi, tripAnalytics, calculateInteractor, webSocketInteractor, tripsInteractor, tripPenaltyInteractor,
        favoritesInteractor, authInteractor, ticketsInteractor, auctionInteractor, tariffsInteractor,
        remoteConfigManager, locationProvider, memoryCache, tripRepository, routeRepository, paymentMethodsInteractor,
        locationRepository, analytics, tariffClassInteractor, addressRepository, settingsStore, paymentRepository,
        orderManager, raiseFareRepository, currentTripFavoritesUseCase, webSocketInteractor, citiesInteractor
    )

    /** A new rent-car agreement screen's view model. */
    fun rentCarAgreementViewModel() = RentCarAgreementViewModel(authInteractor)
}
