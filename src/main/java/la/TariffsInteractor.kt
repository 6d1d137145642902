package la

/** The tariffs of the user's city. */
interface TariffsInteractor
