/*
 * Creates the app's analytics wrappers: each provider builds a new implementation around the
 * Analytics instance passed in, sometimes with one or two extra collaborators such as a
 * repository, interactor, manager, preferences or cache. The object keeps no state and caches
 * nothing, so every call yields a fresh instance and the caller decides what is shared. Two
 * providers depend on results of others here: provideProfileFlowAnalytics needs the object from
 * provideProfileAnalytics, and provideOrderNotificationAnalytics needs the one from
 * provideNotificationAnalytics, so those must be created first. provideAnalyticsFilter is the only
 * provider without an Analytics argument; it builds a params filter from the fixed names "REVENUE"
 * and "CURRENCY". provideAppStartAnalytics and provideStartupAnalytics, like
 * provideIdentityAnalytics and provideAuthAnalytics, carry the same description but return
 * different types.
 */
package app.di

import analytics.*

import cache.MemoryCache

import com.priravik.priravik.feature.joint_trip.CommunityAnalytics
import com.priravik.priravik.feature.joint_trip.CommunityAnalyticsImpl
import com.priravik.priravik.feature.joint_trip.JointTripAnalytics
import com.priravik.priravik.feature.joint_trip.JointTripAnalyticsImpl
import com.priravik.priravik.feature.joint_trip.JointTripOrderAnalytics
import com.priravik.priravik.feature.joint_trip.JointTripOrderAnalyticsImpl
import com.priravik.tools.remoteconfig.RemoteConfigManager

import data.IdentityRepository

import debugmanager.DebugManager

import interactor.PaymentsInteractor

import metrics.Analytics
import metrics.AnalyticsFilter
import metrics.AnalyticsParamsFilter
import metrics.AnalyticsParamsFilterImpl

import network.NetworkManager

import prefs.AppPreferences

/** Фабрика аналитики */
object AnalyticsFactory {

    /** Аналитика приложения */
    fun provideGeneralAnalytics(analytics: Analytics): GeneralAnalytics = GeneralAnalyticsImpl(analytics)

    /** Аналитика запуска приложения */
    fun provideAppStartAnalytics(analytics: Analytics): AppStartAnalytics = AppStartAnalyticsImpl(analytics)
    
    /** Аналитика дебага */
    fun provideDebugAnalytics(analytics: Analytics, debugManager: DebugManager): DebugAnalytics =
        DebugAnalyticsImpl(analytics, debugManager)

    /** Аналитика геолокации */
    fun provideLocationAnalytics(analytics: Analytics): LocationAnalytics = LocationAnalyticsImpl(analytics)

    /** Аналитика сети */
    fun provideNetworkAnalytics(analytics: Analytics, networkManager: NetworkManager): NetworkAnalytics =
        NetworkAnalyticsImpl(analytics, networkManager)

    /** Аналитика водителя */
    fun provideDriverAnalytics(analytics: Analytics): DriverAnalytics = DriverAnalyticsImpl(analytics)

    /** Аналитика автомобилей */
    fun provideVehicleAnalytics(analytics: Analytics): VehicleAnalytics = VehicleAnalyticsImpl(analytics)

    /** Аналитика карт */
    fun provideMapAnalytics(analytics: Analytics): MapAnalytics = MapAnalyticsImpl(analytics)

    /** Аналитика обновлений приложения */
    fun provideUpdateAnalytics(analytics: Analytics): UpdateAnalytics = UpdateAnalyticsImpl(analytics)

    /** Аналитика ссылок */
    fun provideLinkAnalytics(analytics: Analytics): LinkAnalytics = LinkAnalyticsImpl(analytics)

    /** Аналитика промо */
    fun providePromoAnalytics(analytics: Analytics): PromoAnalytics = PromoAnalyticsImpl(analytics)

    /** Аналитика флоу платежей */
    fun providePaymentsFlowAnalytics(analytics: Analytics, paymentsInteractor: PaymentsInteractor): PaymentsFlowAnalytics {
        // Unlike most providers here, the payments flow implementation receives the
        // PaymentsInteractor as well as Analytics; the block body does nothing beyond the
        // expression-bodied providers, so each call still constructs a separate
        // PaymentsFlowAnalyticsImpl. Two screens asking for it get two independent objects unless
        // the caller keeps and reuses one.
        return PaymentsFlowAnalyticsImpl(analytics, paymentsInteractor)
    }

    /** Аналитика диплинков */
    fun provideDeeplinkAnalytics(analytics: Analytics): DeeplinkAnalytics = DeeplinkAnalyticsImpl(analytics)

    /** Аналитика авторизации */
    fun provideIdentityAnalytics(analytics: Analytics): IdentityAnalytics = IdentityAnalyticsImpl(analytics)

    /** Аналитика поиска */
    fun provideSearchAnalytics(analytics: Analytics): SearchAnalytics = SearchAnalyticsImpl(analytics)

    /** Аналитика опроса пользователей */
    fun provideSurveyAnalytics(analytics: Analytics): SurveyAnalytics = SurveyAnalyticsImpl(analytics)

    /** Аналитика фидбека */
    fun provideFeedbackAnalytics(analytics: Analytics): FeedbackAnalytics = FeedbackAnalyticsImpl(analytics)

    /** Аналитика флоу авторизации */
    fun provideIdentityFlowAnalytics(
        analytics: Analytics, identityRepository: IdentityRepository
    ): IdentityFlowAnalytics = IdentityFlowAnalyticsImpl(analytics, identityRepository)

    /** Аналитика сообщества */
    fun provideCommunityAnalytics(analytics: Analytics): CommunityAnalytics = CommunityAnalyticsImpl(analytics)

    /** Фильтр аналитики */
    fun provideAnalyticsFilter(): AnalyticsParamsFilter = AnalyticsParamsFilterImpl(setOf("REVENUE", "CURRENCY"))

    /** Аналитика флоу профиля */
    fun provideProfileFlowAnalytics(
        analytics: Analytics, profileAnalytics: ProfileAnalytics
    ): ProfileFlowAnalytics = ProfileFlowAnalyticsImpl(analytics, profileAnalytics)

    /** Аналитика запуска приложения */
    fun provideStartupAnalytics(analytics: Analytics): StartupAnalytics = StartupAnalyticsImpl(analytics)

    /** Аналитика кэшей */
    fun provideCacheAnalytics(analytics: Analytics): CacheAnalytics = CacheAnalyticsImpl(analytics)

    /** Аналитика кэша в памяти */
    fun provideMemoryCacheAnalytics(
        analytics: Analytics, debugManager: DebugManager, memoryCache: MemoryCache
    ): MemoryCacheAnalytics = MemoryCacheAnalyticsImpl(analytics, debugManager, memoryCache)

    /** Аналитика флоу онбоардинга */
    fun provideOnboardingAnalytics(analytics: Analytics): OnboardingAnalytics = OnboardingAnalyticsImpl(analytics)

    /** Аналитика баннеров */
    fun provideBannerAnalytics(analytics: Analytics): BannerAnalytics = BannerAnalyticsImpl(analytics)

    /** Аналитика уведомлений */
    fun provideNotificationAnalytics(analytics: Analytics): NotificationAnalytics = NotificationAnalyticsImpl(analytics)

    /** Аналитика настроек */
    fun provideSettingsAnalytics(analytics: Analytics): SettingsAnalytics = SettingsAnalyticsImpl(analytics)

    /** Фильтруемая аналитика */
    fun provideFilteredAnalytics(analytics: Analytics, filter: AnalyticsFilter): FilteredAnalytics =
        FilteredAnalyticsImpl(analytics, filter)

    /** Аналитика тарифов */
    fun provideTariffAnalytics(analytics: Analytics): TariffAnalytics = TariffAnalyticsImpl(analytics)

    /** Аналитика заказа */
    fun provideOrderAnalytics(analytics: Analytics): OrderAnalytics = OrderAnalyticsImpl(analytics)

    /** Аналитика поездки */
    fun provideTripAnalytics(analytics: Analytics): TripAnalytics = TripAnalyticsImpl(analytics)

    /** Аналитика адреса */
    fun provideAddressAnalytics(analytics: Analytics): AddressAnalytics = AddressAnalyticsImpl(analytics)

    /** Аналитика платежей */
    fun providePaymentAnalytics(analytics: Analytics): PaymentAnalytics = PaymentAnalyticsImpl(analytics)

    /** Аналитика профиля */
    fun provideProfileAnalytics(analytics: Analytics): ProfileAnalytics = ProfileAnalyticsImpl(analytics)

    /** Аналитика городов */
    fun provideCityAnalytics(analytics: Analytics): CityAnalytics = CityAnalyticsImpl(analytics)

    /** Аналитика меню */
    fun provideMenuAnalytics(analytics: Analytics): MenuAnalytics = MenuAnalyticsImpl(analytics)

    /** Аналитика совместных заказов */
    fun provideJointTripAnalytics(analytics: Analytics): JointTripAnalytics = JointTripAnalyticsImpl(analytics)

    /** Аналитика чата */
    fun provideChatAnalytics(analytics: Analytics): ChatAnalytics = ChatAnalyticsImpl(analytics)

    /** Аналитика заказа совместной поездки */
    fun provideJointTripOrderAnalytics(analytics: Analytics): JointTripOrderAnalytics =
        JointTripOrderAnalyticsImpl(analytics)

    /** Аналитика оценки */
    fun provideRatingAnalytics(analytics: Analytics): RatingAnalytics = RatingAnalyticsImpl(analytics)

    /** Аналитика уведомлений о заказе */
    fun provideOrderNotificationAnalytics(
        analytics: Analytics,
        prefs: AppPreferences,
        notificationAnalytics: NotificationAnalytics
    ): OrderNotificationAnalytics = OrderNotificationAnalyticsImpl(analytics, prefs, notificationAnalytics)

    /** Аналитика авторизации */
    fun provideAuthAnalytics(analytics: Analytics): AuthAnalytics = AuthAnalyticsImpl(analytics)

    /** Фильтруемая аналитика поддержки */
    fun provideFilteredSupportAnalytics(analytics: Analytics, filter: AnalyticsFilter): FilteredSupportAnalytics {
        // The filter parameter has the same AnalyticsFilter type that provideFilteredAnalytics
        // accepts, so a caller can hand one filter object to both filtered wrappers. Its declared
        // type is not AnalyticsParamsFilter, the return type of provideAnalyticsFilter, so that
        // provider's result is not what this parameter is declared to take. Like the rest, a new
        // FilteredSupportAnalyticsImpl is built on every call.
        return FilteredSupportAnalyticsImpl(analytics, filter)
    }

    /** Аналитика поддержки */
    fun provideSupportAnalytics(analytics: Analytics): SupportAnalytics = SupportAnalyticsImpl(analytics)

    /** Аналитика истории */
    fun provideHistoryAnalytics(analytics: Analytics): HistoryAnalytics = HistoryAnalyticsImpl(analytics)

    /** Аналитика бонусов */
    fun provideBonusAnalytics(analytics: Analytics): BonusAnalytics = BonusAnalyticsImpl(analytics)

    /** Аналитика ремоут конфига */
    fun provideRemoteConfigAnalytics(
        analytics: Analytics,
        remoteConfigManager: RemoteConfigManager
    ): RemoteConfigAnalytics = RemoteConfigAnalyticsImpl(analytics, remoteConfigManager)

    /** Аналитика кошелька */
    fun provideWalletAnalytics(analytics: Analytics): WalletAnalytics = WalletAnalyticsImpl(analytics)
}
