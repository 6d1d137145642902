package la

import com.priravik.priravik.struct.AccountConfig
import com.priravik.priravik.struct.AuthData
import com.priravik.priravik.struct.Flags
import com.priravik.priravik.struct.Profile
import com.priravik.priravik.struct.User

/** The user's sign-in: user, profile, the account's flags and configuration. */
interface AuthInteractor {

    /** The signed-in user, null when none is. */
    fun getUser(): User?

    /** The user's profile, null when none is. */
    val profile: Profile?

    /** The account's flags, null before they are known. */
    val flags: Flags?

    val isAuthorized: Boolean

    /** The account's configuration, null before it is known. */
    fun getAccountConfig(): AccountConfig?

    /** The server's time in milliseconds, 0 while unknown. */
    fun getServerTime(): Long

    /** The sign-in data; it holds the user's city. */
    fun getAuthData(): AuthData
}
