/*
 * One switch for VoIP, prefilled from enabled. Save reports the switch state to the listener, and
 * Cancel goes to its onCancel.
 */
package com.priravik.priravik.feature.debug

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.base.R

/** VoIP on or off. */
class VoipDialog : DebugDialog(R.layout.dialog_voip) {

    interface Listener : DebugDialog.Listener {
        fun onSave(dialog: BottomSheetDialogFragment, enabled: Boolean)
    }

    companion object {
        fun newInstance(enabled: Boolean, listener: Listener) = VoipDialog().withForm { view ->
            val enabledSwitch = view.check(R.id.voipEnabled, enabled)
            // Save leaves the dialog open; closing it is up to the listener.
            buttons(view, listener) { listener.onSave(this, enabledSwitch.isChecked) }
        }
    }
}
