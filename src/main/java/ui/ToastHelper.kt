package ui

import android.content.Context
import android.widget.Toast

import androidx.annotation.StringRes

object ToastHelper {

    /** Shows the string as a toast; isLong picks Toast.LENGTH_LONG. */
    fun show(context: Context, @StringRes resId: Int, isLong: Boolean) {
        Toast.makeText(context, resId, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }
}
