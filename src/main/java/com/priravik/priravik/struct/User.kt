package com.priravik.priravik.struct

import com.priravik.data.repository.payment.api.PaymentMethod

/** The signed-in user: review likes and dislikes, settings, and the rent-car agreement text. */
data class User(
    val likes: List<String>? = null,
    val dislikes: List<String>? = null,
    val settings: UserSettings? = null,
    val agreementText: String? = null
)

data class UserSettings(val enabled: Boolean = false)

/** The user's profile and the fields that still have to be filled in. */
data class Profile(val name: String? = null, val email: String? = null, val requiredFields: List<ProfileField>? = null)

/** A profile field that must be filled in, and where ("everywhere", "after_create_order"...). */
class ProfileField(val place: String?) {

    fun getScope(): String? = place
}

/** The account's feature flags. */
data class Flags(val isShareTripEnabled: Boolean = false, val meetPointEnabled: Boolean = false)

/** The sign-in data. */
data class AuthData(val city: City)

/** The account's configuration, and the payment methods the user has. */
class AccountConfig(
    private val requiredProfileFields: List<ProfileField>? = null,
    private val locationsInfo: LocationsInfo? = null,
    val paymentMethods: List<PaymentMethod>? = null
) {

    fun getRequiredProfileFields(): List<ProfileField>? = requiredProfileFields

    fun getLocationsInfo(): LocationsInfo? = locationsInfo
}
