/*
 * Reads the current city from the auth data and switches the city in a background job. The tariffs
 * load first, and only a successful load saves the city.
 */
package la

import com.priravik.priravik.struct.City

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** The app's [CitiesInteractor]: a city becomes the user's once its tariffs are loaded. */
class CitiesInteractorImpl(
    private val authInteractor: AuthInteractorImpl,
    private val tariffsInteractor: TariffsInteractorImpl
) : CitiesInteractor {

    private val scope = MainScope()

    /**
     * The stored id -1 means no city has been set, so the state holds null.
     */
    override fun getCurrentState(): CitiesInteractor.State =
        CitiesInteractor.State(authInteractor.getAuthData().city.takeIf { it.id != -1L })

    override fun selectCityById(cityId: Long?): Job = selectCity(cityId?.let { City(it) })

    override fun selectCity(city: City?): Job = scope.launch {
        if (city != null && tariffsInteractor.load(city.id)) authInteractor.setCity(city)
    }
}
