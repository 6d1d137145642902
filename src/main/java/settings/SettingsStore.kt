package settings

/** Settings the app keeps, such as how often each hint was shown. */
interface SettingsStore {

    fun getShowCount(tag: String): Int

    fun incrementShowCount(tag: String)
}
