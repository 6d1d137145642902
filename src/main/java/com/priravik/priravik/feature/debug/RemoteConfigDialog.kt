/*
 * One multi-line field of remote config overrides as "key=value" lines. Save parses it back and
 * passes the list to the listener.
 */
package com.priravik.priravik.feature.debug

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.base.R
import com.priravik.feature.debugmanager.api.DebugField

/** The remote config overrides, one "key=value" line each. */
class RemoteConfigDialog : DebugDialog(R.layout.dialog_remote_config) {

    interface Listener : DebugDialog.Listener {
        fun onSave(dialog: BottomSheetDialogFragment, fields: List<DebugField>?)
    }

    companion object {
        fun newInstance(fields: List<DebugField>?, listener: Listener) = RemoteConfigDialog().withForm { view ->
            val text = view.editFields(R.id.remoteConfigFields, fields)
            // Lines without "=" are dropped, and an empty field reaches the listener as null
            // rather than an empty list.
            buttons(view, listener) { listener.onSave(this, text.fields) }
        }
    }
}
