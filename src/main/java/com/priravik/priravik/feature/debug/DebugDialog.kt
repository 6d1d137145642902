package com.priravik.priravik.feature.debug

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText

import androidx.annotation.LayoutRes

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.base.R
import com.priravik.feature.debugmanager.api.DebugField

/**
 * A section dialog of the debug screen: its [layout] is filled by the form that newInstance gives
 * it (see [withForm]); [setOnDismissed] runs on every close.
 */
abstract class DebugDialog(@LayoutRes private val layout: Int) : BottomSheetDialogFragment() {

    /** Cancel hands the dialog to the listener, which closes it; nothing is stored. */
    interface Listener {
        fun onCancel(dialog: BottomSheetDialogFragment)
    }

    internal var form: DebugDialog.(View) -> Unit = {}

    private var onDismissed: (() -> Unit)? = null

    /** Runs on every close, saved or cancelled. */
    fun setOnDismissed(action: () -> Unit) {
        onDismissed = action
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(layout, container, false).also { form(it) }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissed?.invoke()
    }

    /** Save runs [save]; Cancel goes to the listener, or just closes the dialog when there is none. */
    internal fun buttons(view: View, listener: Listener?, save: () -> Unit) {
        view.findViewById<View>(R.id.save).setOnClickListener { save() }
        view.findViewById<View>(R.id.cancel).setOnClickListener {
            if (listener != null) listener.onCancel(this) else dismiss()
        }
    }
}

/** Gives the dialog the form that fills its layout with its values and wires its buttons. */
internal fun <D : DebugDialog> D.withForm(form: DebugDialog.(View) -> Unit): D = apply { this.form = form }

internal fun View.check(id: Int, value: Boolean): CompoundButton =
    findViewById<CompoundButton>(id).apply { isChecked = value }

internal fun View.edit(id: Int, value: Any?): EditText =
    findViewById<EditText>(id).apply { setText(value?.toString().orEmpty()) }

/** Fields as text, one "key=value" line each. */
internal fun View.editFields(id: Int, fields: List<DebugField>?): EditText =
    edit(id, fields?.joinToString("\n") { "${it.key}=${it.value}" })

/** The trimmed text, null when blank. */
internal val EditText.value: String?
    get() = text.toString().trim().ifEmpty { null }

/** One field per line that holds "="; no fields gives null. */
internal val EditText.fields: List<DebugField>?
    get() = text.lines().filter { '=' in it }
        .map { DebugField(it.substringBefore('=').trim(), it.substringAfter('=').trim()) }
        .ifEmpty { null }
