/*
 * Keeps the backend's favorites in memory after the first load, and findFavorite loads them first
 * if needed. A favorite matches a trip when its tariff ids and its route points' addresses, in
 * order, equal the trip's.
 */
package la

import com.priravik.priravik.api.TripApi
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.Template
import com.priravik.priravik.struct.status.Status

/** The app's [FavoritesInteractor]: the backend's favorites, kept once loaded; one matches a trip of its route and tariffs. */
class FavoritesInteractorImpl(private val api: TripApi) : FavoritesInteractor {

    @Volatile
    private var favorites: List<Template>? = null

    override suspend fun findFavorite(status: Status): Template? {
        loadFavorites(false)
        return favorites?.find { favorite ->
            favorite.tariffIds == status.tariffIds && favorite.routePoints.map { it.address } == status.routePoints.map { it.address }
        }
    }

    override suspend fun saveFavorite(request: Template): SuccessMessageResponse? = api.saveFavorite(request)

    override suspend fun loadFavorites(force: Boolean) {
        // If the backend gives null, the next non-forced call loads again.
        if (force || favorites == null) favorites = api.getFavorites()
    }
}
