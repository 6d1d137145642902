/*
 * Answers the current trip's template questions from the user's favorites. Lookups and reloads go
 * to the favorites interactor, while removal goes straight to the trip API.
 */
package domain

import com.priravik.priravik.api.TripApi
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.Template
import com.priravik.priravik.struct.status.Status

import la.FavoritesInteractor

/** The app's [CurrentTripFavoritesUseCase]: the templates are the user's favorites. */
class CurrentTripFavoritesUseCaseImpl(
    private val favoritesInteractor: FavoritesInteractor,
    private val api: TripApi
) : CurrentTripFavoritesUseCase {

    override suspend fun getTemplate(status: Status): Template? = favoritesInteractor.findFavorite(status)

    /**
     * This class does not reload the favorites after a removal, so the interactor's kept list
     * stays as it was until a forced load.
     */
    override suspend fun removeTemplates(ids: ArrayList<Long>): SuccessMessageResponse? = api.removeFavorites(ids)

    override suspend fun loadTemplates(force: Boolean) = favoritesInteractor.loadFavorites(force)
}
