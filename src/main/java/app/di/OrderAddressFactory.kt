package app.di

import android.content.Context

import address.AddressInteractor

import debugmanager.DebugManager

import interactor.NavigateInteractor
import interactor.OrderInteractor
import interactor.SuggestAddressInteractor
import interactor.TripsInteractor

import la.AuthInteractor
import la.SettingsInteractor

import neworder.NewOrderController

import orderaddress.OrderAddressPresenter
import orderaddress.OrderAddressPresenterImpl

/** Фабрика адреса заказа */
object OrderAddressFactory {
    
    /** Создает презентер экрана выбора адреса заказа */
    fun createOrderAddressScreen(
        context: Context,
        authInteractor: AuthInteractor,
        settingsInteractor: SettingsInteractor,
        suggestAddressInteractor: SuggestAddressInteractor,
        orderInteractor: OrderInteractor,
        tripsInteractor: TripsInteractor,
        navigateInteractor: NavigateInteractor,
        addressInteractor: AddressInteractor,
        debugManager: DebugManager,
        newOrderController: NewOrderController
    ): OrderAddressPresenter = OrderAddressPresenterImpl(
        context,
        settingsInteractor,
        authInteractor,
        suggestAddressInteractor,
        orderInteractor,
        tripsInteractor,
        navigateInteractor,
        addressInteractor,
        debugManager,
        newOrderController
    )
}
