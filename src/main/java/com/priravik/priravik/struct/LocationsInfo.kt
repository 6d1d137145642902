package com.priravik.priravik.struct

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.priravik.base.R
import com.priravik.priravik.struct.status.Status

import java.util.Locale

/** The info panel's text for each trip state, and the link that a state's text may open. */
class LocationsInfo(val messages: Map<String, String> = emptyMap(), val links: Map<String, String> = emptyMap()) {

    companion object {

        /** The text for the status's state, "" without one. */
        fun getStatusMessage(context: Context, status: Status, info: LocationsInfo): String =
            info.messages[status.state].orEmpty()

        /** [timeLeft] (milliseconds) as m:ss, with the forfeit warning when asked. */
        fun getTimerMessage(context: Context, timeLeft: Long, showForfeitWarning: Boolean): String {
            val seconds = (timeLeft / 1000).coerceAtLeast(0)
            val time = String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60)
            return context.getString(if (showForfeitWarning) R.string.TimerForfeitWarning else R.string.TimerLeft, time)
        }

        /** The action's title and the intent that opens the state's link, null without a link. */
        fun getAction(context: Context, status: Status, info: LocationsInfo): Pair<String, Intent>? =
            info.links[status.state]?.let { context.getString(R.string.More) to Intent(Intent.ACTION_VIEW, Uri.parse(it)) }
    }
}
