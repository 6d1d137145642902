package la

import android.content.Context

import com.google.gson.Gson
import com.priravik.priravik.api.TripApi
import com.priravik.priravik.struct.AccountConfig
import com.priravik.priravik.struct.AuthData
import com.priravik.priravik.struct.City
import com.priravik.priravik.struct.Flags
import com.priravik.priravik.struct.Profile
import com.priravik.priravik.struct.User

/**
 * The app's [AuthInteractor]: the sign-in is kept in the SharedPreferences "auth", as JSON under
 * "user", "profile", "flags" and "accountConfig", and the user's city id under "cityId" (-1: none).
 */
class AuthInteractorImpl(context: Context, private val gson: Gson, private val api: TripApi) : AuthInteractor {

    private val prefs = context.getSharedPreferences("auth", Context.MODE_PRIVATE)

    private fun <T> read(key: String, type: Class<T>): T? = prefs.getString(key, null)?.let { gson.fromJson(it, type) }

    override fun getUser(): User? = read("user", User::class.java)

    override val profile: Profile?
        get() = read("profile", Profile::class.java)

    override val flags: Flags?
        get() = read("flags", Flags::class.java)

    override val isAuthorized: Boolean
        get() = getUser() != null

    override fun getAccountConfig(): AccountConfig? = read("accountConfig", AccountConfig::class.java)

    override fun getServerTime(): Long = api.serverTime

    override fun getAuthData(): AuthData = AuthData(City(prefs.getLong("cityId", -1L)))

    /** Makes city the user's city. */
    fun setCity(city: City) {
        prefs.edit().putLong("cityId", city.id).apply()
    }
}
