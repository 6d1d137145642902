package la

import com.priravik.priravik.struct.TariffClass

/** Tariff classes and the currencies' price templates. */
interface TariffClassInteractor {

    fun getTariffClass(tariffId: Int?): TariffClass?

    /** The template prices are shown in for the currency (such as "%s EUR"), null when unknown. */
    fun getCurrencyTemplate(currency: String?): String?
}
