package la

import com.priravik.priravik.api.TripApi
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.TariffClass

/** The app's [TariffsInteractor]: the tariffs and tariff classes of the city last loaded. */
class TariffsInteractorImpl(private val api: TripApi) : TariffsInteractor {

    @Volatile
    private var tariffs: List<Tariff> = emptyList()

    @Volatile
    private var classes: List<TariffClass> = emptyList()

    /** Loads the city's tariffs; false (nothing changed) when the backend does not serve the city. */
    suspend fun load(cityId: Long): Boolean {
        tariffs = api.getTariffs(cityId) ?: return false
        classes = api.getTariffClasses(cityId).orEmpty()
        return true
    }

    override fun getTariffs(ids: List<Int>?): List<Tariff> = ids.orEmpty().mapNotNull { id -> tariffs.find { it.id == id } }

    override fun getTariffClass(tariffId: Int?): TariffClass? = classes.find { it.id == tariffId }
}
