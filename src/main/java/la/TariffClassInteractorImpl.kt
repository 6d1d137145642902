package la

import com.priravik.priravik.struct.TariffClass

import java.util.Currency

/** The app's [TariffClassInteractor]: classes from the tariffs, templates from the currency's symbol. */
class TariffClassInteractorImpl(private val tariffsInteractor: TariffsInteractor) : TariffClassInteractor {

    override fun getTariffClass(tariffId: Int?): TariffClass? = tariffsInteractor.getTariffClass(tariffId)

    /** "%s " and the currency's symbol, null for an unknown currency code. */
    override fun getCurrencyTemplate(currency: String?): String? =
        currency?.let { runCatching { "%s " + Currency.getInstance(it).symbol }.getOrNull() }
}
