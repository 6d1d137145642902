/*
 * Checks that the rent car agreement view model from the app graph gives an empty agreement when
 * no user is signed in. Once a User holding agreementText is stored as Gson JSON under key user in
 * the auth preferences, a second loadAgreement gives that text.
 */
package com.priravik.priravik.feature.order.rent_car_agreement

import android.content.Context

import com.google.gson.Gson
import com.priravik.priravik.PriravikApp
import com.priravik.priravik.struct.User

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RentCarAgreementViewModelTest {

    @Test
    fun agreementIsTheSignedInUsersTextElseEmpty() {
        val app = RuntimeEnvironment.getApplication() as PriravikApp
        val viewModel = app.graph.rentCarAgreementViewModel()
        viewModel.loadAgreement()
        assertEquals("", viewModel.agreement.value)

        // commit writes synchronously, so the next loadAgreement reads the stored user.
        app.getSharedPreferences("auth", Context.MODE_PRIVATE).edit()
            .putString("user", Gson().toJson(User(agreementText = "Return the car fuelled"))).commit()
        viewModel.loadAgreement()
        assertEquals("Return the car fuelled", viewModel.agreement.value)
    }
}
