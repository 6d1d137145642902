package utils

import android.content.Context
import android.widget.Toast

object ToastUtils {

    /** Shows the text as a toast; isLong picks Toast.LENGTH_LONG. */
    fun showToast(context: Context, text: String, isLong: Boolean) {
        Toast.makeText(context, text, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }
}
