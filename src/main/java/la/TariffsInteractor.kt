package la

import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.TariffClass

/** The tariffs of the user's city. */
interface TariffsInteractor {

    /** The known tariffs among ids, in the order of ids. */
    fun getTariffs(ids: List<Int>?): List<Tariff>

    /** The class of the tariff with this id, null when unknown. */
    fun getTariffClass(tariffId: Int?): TariffClass?
}
