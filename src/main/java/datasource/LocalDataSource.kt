package datasource

import android.content.Context

/**
 * The app's locally stored notifications, shown and pending, kept in the "local_data"
 * SharedPreferences (so the debug screen's local data dialog lists them too).
 */
class LocalDataSource(context: Context) {

    private val prefs = context.getSharedPreferences("local_data", Context.MODE_PRIVATE)

    fun clearNotifications() {
        prefs.edit().remove("notifications").commit()
    }

    fun clearPendingNotifications() {
        prefs.edit().remove("pending_notifications").commit()
    }
}
