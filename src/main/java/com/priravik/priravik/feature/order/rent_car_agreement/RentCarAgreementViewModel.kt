/*
 * Publishes the current user's rental agreement text to observers as read-only LiveData, set only
 * when loadAgreement is called.
 */
package com.priravik.priravik.feature.order.rent_car_agreement

import androidx.lifecycle.LiveData
import com.priravik.priravik.feature.core.BaseViewModel
import dd.SingleLiveEvent
import la.AuthInteractor

class RentCarAgreementViewModel(
    private val authInteractor: AuthInteractor
) : BaseViewModel() {

    private val agreementText = SingleLiveEvent<String>()

    val agreement: LiveData<String> = agreementText

    fun loadAgreement() {
        // A null user or null text yields an empty string, so observers receive a non-null value.
        agreementText.value = authInteractor.getUser()?.agreementText ?: ""
    }
}
