package log

import android.util.Log

object Logger {

    private const val TAG = "Priravik"

    fun error(t: Throwable) {
        Log.e(TAG, t.message, t)
    }
}
