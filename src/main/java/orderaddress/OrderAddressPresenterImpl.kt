package orderaddress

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

/** The order address screen's presenter, made from the screen's collaborators. */
class OrderAddressPresenterImpl(
    context: Context,
    settingsInteractor: SettingsInteractor,
    authInteractor: AuthInteractor,
    suggestAddressInteractor: SuggestAddressInteractor,
    orderInteractor: OrderInteractor,
    tripsInteractor: TripsInteractor,
    navigateInteractor: NavigateInteractor,
    addressInteractor: AddressInteractor,
    debugManager: DebugManager,
    newOrderController: NewOrderController
) : OrderAddressPresenter
