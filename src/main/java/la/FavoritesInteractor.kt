package la

import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.Template
import com.priravik.priravik.struct.status.Status

/** The user's favorite trips. */
interface FavoritesInteractor {

    /** The favorite that matches the trip, null when none does. */
    suspend fun findFavorite(status: Status): Template?

    /** Saves a new favorite or changes the one with the request's id. */
    suspend fun saveFavorite(request: Template): SuccessMessageResponse?

    /** Loads the favorites again (force: even when they are loaded). */
    suspend fun loadFavorites(force: Boolean)
}
