package la

/** The user's settings. */
interface SettingsInteractor
