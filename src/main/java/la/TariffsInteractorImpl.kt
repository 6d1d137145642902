package la

/** The app's [TariffsInteractor]. */
class TariffsInteractorImpl : TariffsInteractor
