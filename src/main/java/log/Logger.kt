package log

import android.util.Log

object Logger {

    private const val TAG = "Priravik"

    fun error(t: Throwable) {
        Log.e(TAG, t.message, t)
    }

    /** Logs a debug line; args fill the format's % places. */
    fun log(format: String, vararg args: Any?) {
        Log.d(TAG, if (args.isEmpty()) format else String.format(format, *args))
    }
}
