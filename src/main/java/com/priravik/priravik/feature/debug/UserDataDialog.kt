/*
 * Four numbered slots, each a switch plus a text field prefilled from the matching arguments. Save
 * sends every switch state and trimmed text to the listener in slot order.
 */
package com.priravik.priravik.feature.debug

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.base.R

/** The user's MCC, UDID, phone and auth key as requests give them, each with its switch. */
class UserDataDialog : DebugDialog(R.layout.dialog_user_data) {

    /**
     * The slots are positional: enabledN and valueN describe the same item, so the pair order must
     * match the layout's userEnabledN and userValueN ids.
     */
    interface Listener : DebugDialog.Listener {
        fun onSave(
            dialog: BottomSheetDialogFragment,
            enabled1: Boolean,
            value1: String?,
            enabled2: Boolean,
            value2: String?,
            enabled3: Boolean,
            value3: String?,
            enabled4: Boolean,
            value4: String?,
        )
    }

    companion object {
        fun newInstance(
            enabled1: Boolean,
            value1: String?,
            enabled2: Boolean,
            value2: String?,
            enabled3: Boolean,
            value3: String?,
            enabled4: Boolean,
            value4: String?,
            listener: Listener
        ) = UserDataDialog().withForm { view ->
            val switch1 = view.check(R.id.userEnabled1, enabled1)
            // A null value shows as an empty field.
            val text1 = view.edit(R.id.userValue1, value1)
            val switch2 = view.check(R.id.userEnabled2, enabled2)
            val text2 = view.edit(R.id.userValue2, value2)
            val switch3 = view.check(R.id.userEnabled3, enabled3)
            val text3 = view.edit(R.id.userValue3, value3)
            val switch4 = view.check(R.id.userEnabled4, enabled4)
            val text4 = view.edit(R.id.userValue4, value4)
            // A blank text gives null even when its switch is on, so the listener can see enabled
            // = true with value = null.
            buttons(view, listener) {
                listener.onSave(
                    this,
                    switch1.isChecked, text1.value,
                    switch2.isChecked, text2.value,
                    switch3.isChecked, text3.value,
                    switch4.isChecked, text4.value
                )
            }
        }
    }
}
