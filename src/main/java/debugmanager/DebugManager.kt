package debugmanager

import android.content.Context
import android.content.SharedPreferences

/** Keeps the debug screen's settings in the app's SharedPreferences. */
class DebugManager(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("debug_settings", Context.MODE_PRIVATE)

    operator fun <T> get(key: DebugKey<T>): T? = prefs.getString(key.name, null)?.let(key.decode) ?: key.default

    /** Stores what the change sets; a null value removes the key. */
    fun dispatch(change: DebugChange) {
        val editor = Editor(prefs.edit())
        change.applyTo(editor)
        editor.edit.apply()
    }

    class Editor internal constructor(internal val edit: SharedPreferences.Editor) {

        operator fun <T> set(key: DebugKey<T>, value: T?) {
            if (value == null) {
                edit.remove(key.name)
            } else {
                edit.putString(key.name, key.encode(value))
            }
        }
    }
}
