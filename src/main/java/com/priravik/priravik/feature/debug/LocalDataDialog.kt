/*
 * Lists every SharedPreferences value from LocalDataActions as a name label followed by an
 * editable field. They are added to the localValues container in the sorted order that values
 * returns.
 */
package com.priravik.priravik.feature.debug

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.priravik.base.R

/** Each local value under its name, editable; Save writes them back through [LocalDataActions]. */
class LocalDataDialog : DebugDialog(R.layout.dialog_local_data) {

    companion object {
        fun newInstance(actions: LocalDataActions) = LocalDataDialog().withForm { view ->
            val list = view.findViewById<LinearLayout>(R.id.localValues)
            // Each pair keeps the full "file/key" name together with its EditText, so Save can map
            // the edited text back to its key.
            val edits = actions.values(view.context).map { (name, text) ->
                list.addView(TextView(view.context).apply { this.text = name })
                name to EditText(view.context).apply { setText(text) }.also(list::addView)
            }
            // With no listener, Cancel just dismisses. Save sends every field's text, unchanged
            // ones too, and an emptied field removes that key.
            buttons(view, null) {
                actions.save(view.context, edits.associate { (name, edit) -> name to edit.text.toString() })
                dismiss()
            }
        }
    }
}
