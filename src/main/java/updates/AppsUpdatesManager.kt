package updates

/** Updates of the app. */
class AppsUpdatesManager
