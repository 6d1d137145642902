/*
 * Three multi-line fields, each filled with one "key=value" line per DebugField. Save parses each
 * field back into a list and hands all three lists to the listener.
 */
package com.priravik.priravik.feature.debug

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.base.R
import com.priravik.feature.debugmanager.api.DebugField

/** Fields put into network requests (login, settings, other methods), one "key=value" line each. */
class NetworkFieldsDialog : DebugDialog(R.layout.dialog_network_fields) {

    interface Listener : DebugDialog.Listener {
        fun onSave(
            dialog: BottomSheetDialogFragment,
            fields1: List<DebugField>?,
            fields2: List<DebugField>?,
            fields3: List<DebugField>?
        )
    }

    companion object {
        fun newInstance(
            fields1: List<DebugField>?,
            fields2: List<DebugField>?,
            fields3: List<DebugField>?,
            listener: Listener
        ) = NetworkFieldsDialog().withForm { view ->
            val text1 = view.editFields(R.id.networkFields1, fields1)
            val text2 = view.editFields(R.id.networkFields2, fields2)
            val text3 = view.editFields(R.id.networkFields3, fields3)
            // Parsing keeps only lines that hold "=" and splits at the first one, so "a=b=c"
            // becomes key "a" with value "b=c". A field with no such line gives null.
            buttons(view, listener) { listener.onSave(this, text1.fields, text2.fields, text3.fields) }
        }
    }
}
