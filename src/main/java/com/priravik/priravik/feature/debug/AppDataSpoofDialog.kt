/*
 * Debug dialog that edits the spoofed version name and code. newInstance fills the form from the
 * given values, and the save button hands the edited form back through the Listener.
 */
package com.priravik.priravik.feature.debug

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.base.R

/** The app's version name and code as requests give them, each with its switch. */
class AppDataSpoofDialog : DebugDialog(R.layout.dialog_app_data) {

    interface Listener : DebugDialog.Listener {
        /**
         * Gets each switch's state and each field's text as they stand when save is pressed.
         */
        fun onSave(
            dialog: BottomSheetDialogFragment,
            versionNameEnabled: Boolean,
            versionName: String?,
            versionCodeEnabled: Boolean,
            versionCode: String?,
        )
    }

    companion object {
        /**
         * The four values only set the form's starting state; the dialog does not write them back.
         */
        fun newInstance(
            versionNameEnabled: Boolean,
            versionName: String?,
            versionCodeEnabled: Boolean,
            versionCode: String?,
            listener: Listener
        ) = AppDataSpoofDialog().withForm { view ->
            val nameEnabled = view.check(R.id.versionNameEnabled, versionNameEnabled)
            val name = view.edit(R.id.versionName, versionName)
            val codeEnabled = view.check(R.id.versionCodeEnabled, versionCodeEnabled)
            val code = view.edit(R.id.versionCode, versionCode)
            // The save block reads the views when it runs, so the user's edits reach onSave. It
            // passes this dialog as the first argument.
            buttons(view, listener) {
                listener.onSave(this, nameEnabled.isChecked, name.value, codeEnabled.isChecked, code.value)
            }
        }
    }
}
