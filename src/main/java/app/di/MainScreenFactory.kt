package app.di

import android.content.Context

import com.priravik.priravik.api.ActionHandlerManager
import com.priravik.priravik.feature.main.MainPresenter
import com.priravik.priravik.feature.main.MainPresenterImpl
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
import interactor.PushMessagesInteractor
import interactor.SuggestAddressInteractor
import interactor.TripsInteractor

import la.AuthInteractor
import la.TariffsInteractor

import neworder.NewOrderController

import updates.AppsUpdatesManager

/** Фабрика главного экрана */
object MainScreenFactory {
    
    /** Создает презентер главного экрана */
    fun createMainScreen(
        context: Context,
        orderDeeplinkRepository: OrderDeeplinkRepository,
        authInteractor: AuthInteractor,
        suggestAddressInteractor: SuggestAddressInteractor,
        orderInteractor: OrderInteractor,
        cityInteractor: CityInteractor,
        tripsInteractor: TripsInteractor,
        navigateInteractor: NavigateInteractor,
        paymentsInteractor: PaymentsInteractor,
        tariffsInteractor: TariffsInteractor,
        appsUpdatesManager: AppsUpdatesManager,
        pushMessagesInteractor: PushMessagesInteractor,
        menuInteractor: MenuInteractor,
        notificationsInteractor: NotificationsInteractor,
        changeCityInteractor: ChangeCityInteractor,
        logoutInteractor: LogoutInteractor,
        newOrderController: NewOrderController,
        remoteConfigManager: RemoteConfigManager,
        debugManager: DebugManager,
        actionHandlerManager: ActionHandlerManager
    ): MainPresenter = MainPresenterImpl(
        context,
        orderDeeplinkRepository,
        authInteractor,
        suggestAddressInteractor,
        orderInteractor,
        cityInteractor,
        tripsInteractor,
        navigateInteractor,
        paymentsInteractor,
        tariffsInteractor,
        appsUpdatesManager,
        pushMessagesInteractor,
        menuInteractor,
        notificationsInteractor,
        changeCityInteractor,
        logoutInteractor,
        newOrderController,
        remoteConfigManager,
        debugManager,
        actionHandlerManager
    )
}
