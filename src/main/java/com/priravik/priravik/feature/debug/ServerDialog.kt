/*
 * Edits the server options. newInstance fills two text fields and four switches from the current
 * values, and Save passes them to the listener, which also receives Cancel.
 */
package com.priravik.priravik.feature.debug

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.base.R

/** Server change and URL, request delay, sockets, HTTP cache, and ping for dev hosts. */
class ServerDialog : DebugDialog(R.layout.dialog_server) {

    /**
     * The sockets and HTTP cache switches show the enabled state, but onSave gets them inverted as
     * disable flags, so checked sockets gives disableSocket = false. Ping is passed as checked.
     */
    interface Listener : DebugDialog.Listener {
        fun onSave(
            dialog: BottomSheetDialogFragment,
            changeServer: Boolean,
            serverUrl: String?,
            requestDelay: Long?,
            disableSocket: Boolean?,
            disableHttpCache: Boolean?,
            enablePingForDevHosts: Boolean?,
        )
    }

    companion object {
        fun newInstance(
            serverChangeEnabled: Boolean,
            serverUrl: String?,
            requestDelay: Long?,
            socketsEnabled: Boolean,
            httpCacheEnabled: Boolean,
            pingForDevHosts: Boolean,
            listener: Listener
        ) = ServerDialog().withForm { view ->
            val change = view.check(R.id.serverChange, serverChangeEnabled)
            // An empty URL field gives null, and surrounding spaces are trimmed before the value
            // is passed on.
            val url = view.edit(R.id.serverUrl, serverUrl)
            // A delay that is blank or not a whole number, such as "1.5", reaches the listener as
            // null.
            val delay = view.edit(R.id.requestDelay, requestDelay)
            val sockets = view.check(R.id.sockets, socketsEnabled)
            val httpCache = view.check(R.id.httpCache, httpCacheEnabled)
            val ping = view.check(R.id.pingForDevHosts, pingForDevHosts)
            buttons(view, listener) {
                listener.onSave(
                    this,
                    change.isChecked,
                    url.value,
                    delay.value?.toLongOrNull(),
                    !sockets.isChecked,
                    !httpCache.isChecked,
                    ping.isChecked
                )
            }
        }
    }
}
