/*
 * Counts how often each tag's hint was shown, as ints under "shown_" plus the tag in private
 * preferences; the increment reads the count and then saves it with an asynchronous apply.
 */
package settings

import android.content.Context

/** The app's [SettingsStore], in the SharedPreferences "settings". */
class SettingsStoreImpl(context: Context) : SettingsStore {

    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    override fun getShowCount(tag: String): Int = prefs.getInt("shown_$tag", 0)

    override fun incrementShowCount(tag: String) {
        prefs.edit().putInt("shown_$tag", getShowCount(tag) + 1).apply()
    }
}
