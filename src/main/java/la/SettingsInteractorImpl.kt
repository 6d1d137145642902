package la

/** The app's [SettingsInteractor]. */
class SettingsInteractorImpl : SettingsInteractor
