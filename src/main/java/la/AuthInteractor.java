package la;

import com.priravik.priravik.struct.AccountConfig;
import com.priravik.priravik.struct.AuthData;
import com.priravik.priravik.struct.Flags;
import com.priravik.priravik.struct.Profile;
import com.priravik.priravik.struct.User;

/** The signed-in account: user, profile, flags and configuration (Java, so both getUser() and user read it). */
public interface AuthInteractor {

    /** The signed-in user, null when none is. */
    User getUser();

    /** The user's profile, null when none is. */
    Profile getProfile();

    /** The account's flags, null before they are known. */
    Flags getFlags();

    boolean isAuthorized();

    /** The account's configuration, null before it is known. */
    AccountConfig getAccountConfig();

    /** The server's time in milliseconds, 0 while unknown. */
    long getServerTime();

    /** The sign-in data; it holds the user's city. */
    AuthData getAuthData();
}
