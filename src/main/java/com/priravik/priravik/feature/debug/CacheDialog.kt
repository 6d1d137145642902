/*
 * Debug dialog with a notification cache switch; saving reports the switch through the Listener.
 */
package com.priravik.priravik.feature.debug

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.base.R

/** The notification cache switch, and a button that clears the stored notifications at once. */
class CacheDialog : DebugDialog(R.layout.dialog_cache) {

    interface Listener : DebugDialog.Listener {
        fun onSave(dialog: BottomSheetDialogFragment, value: Boolean)

        /**
         * Called from its own button, apart from save.
         */
        fun onClearNotifications()
    }

    companion object {
        fun newInstance(listener: Listener, notificationsCacheEnabled: Boolean) = CacheDialog().withForm { view ->
            val enabled = view.check(R.id.cacheNotifications, notificationsCacheEnabled)
            // Acts at once on click, without waiting for save and whatever the switch shows.
            view.findViewById<View>(R.id.clearNotifications).setOnClickListener { listener.onClearNotifications() }
            // Passes the switch's state at the moment save is pressed.
            buttons(view, listener) { listener.onSave(this, enabled.isChecked) }
        }
    }
}
