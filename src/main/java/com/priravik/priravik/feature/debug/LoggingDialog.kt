/*
 * Two switches for request and analytics logging, prefilled from the arguments. Save reports both
 * states to the listener, and Cancel goes to the listener's onCancel.
 */
package com.priravik.priravik.feature.debug

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.base.R

/** Logging of network requests and of analytics events. */
class LoggingDialog : DebugDialog(R.layout.dialog_logging) {

    interface Listener : DebugDialog.Listener {
        fun onSave(dialog: BottomSheetDialogFragment, requestsEnabled: Boolean, analyticsEnabled: Boolean)
    }

    companion object {
        fun newInstance(requestsEnabled: Boolean, analyticsEnabled: Boolean, listener: Listener) = LoggingDialog().withForm { view ->
            val requests = view.check(R.id.loggingRequests, requestsEnabled)
            val analytics = view.check(R.id.loggingAnalytics, analyticsEnabled)
            // The dialog stays open after Save until the listener dismisses it.
            buttons(view, listener) { listener.onSave(this, requests.isChecked, analytics.isChecked) }
        }
    }
}
