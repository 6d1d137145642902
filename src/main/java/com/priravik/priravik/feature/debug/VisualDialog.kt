/*
 * Two numeric fields and one switch for visual settings. Save parses the numbers and passes them,
 * with the switch state, to the listener.
 */
package com.priravik.priravik.feature.debug

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.base.R

/** Snack duration, refresh period in seconds, and the splash permission request off. */
class VisualDialog : DebugDialog(R.layout.dialog_visual) {

    interface Listener : DebugDialog.Listener {
        fun onSave(
            dialog: BottomSheetDialogFragment,
            snackDuration: Long?,
            refreshPeriodSeconds: Long?,
            disableSplashScreenPermission: Boolean?
        )
    }

    companion object {
        fun newInstance(
            snackDuration: Long?,
            refreshPeriodSeconds: Long?,
            disableSplashScreenPermission: Boolean,
            listener: Listener
        ) = VisualDialog().withForm { view ->
            val snack = view.edit(R.id.snackDuration, snackDuration)
            val refresh = view.edit(R.id.refreshPeriod, refreshPeriodSeconds)
            // This switch already means "disabled", so its checked state is passed through as is,
            // not inverted.
            val splash = view.check(R.id.disableSplashPermission, disableSplashScreenPermission)
            // Blank or non-integer text becomes null; for example, "30s" for the refresh period
            // gives null.
            buttons(view, listener) {
                listener.onSave(this, snack.value?.toLongOrNull(), refresh.value?.toLongOrNull(), splash.isChecked)
            }
        }
    }
}
