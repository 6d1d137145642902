/*
 * Edits the map tile settings as six text fields filled from the current values, with null shown
 * as empty. Save hands the parsed values to the listener.
 */
package com.priravik.priravik.feature.debug

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.base.R

/** Tile URL, min, max and max rendering zoom, tile size and style URL. */
class MapDialog : DebugDialog(R.layout.dialog_map) {

    /**
     * A blank field arrives as null, and so does any zoom or size text that isn't a whole number.
     */
    interface Listener : DebugDialog.Listener {
        fun onSave(
            dialog: BottomSheetDialogFragment,
            tileUrl: String?,
            minZoom: Int?,
            maxZoom: Int?,
            maxRenderingZoom: Int?,
            tileSize: Int?,
            styleUrl: String?
        )
    }

    companion object {
        fun newInstance(
            tileUrl: String?,
            minZoom: Int?,
            maxZoom: Int?,
            maxRenderingZoom: Int?,
            tileSize: Int?,
            styleUrl: String?,
            listener: Listener
        ) = MapDialog().withForm { view ->
            val tiles = view.edit(R.id.tileUrl, tileUrl)
            // The numbers are only parsed, not range-checked, so a min of 18 with a max of 5
            // reaches the listener as typed.
            val min = view.edit(R.id.minZoom, minZoom)
            val max = view.edit(R.id.maxZoom, maxZoom)
            val rendering = view.edit(R.id.maxRenderingZoom, maxRenderingZoom)
            val size = view.edit(R.id.tileSize, tileSize)
            val style = view.edit(R.id.styleUrl, styleUrl)
            // Both URLs are passed as trimmed text with no format check, so "abc" reaches the
            // listener unchanged.
            buttons(view, listener) {
                listener.onSave(
                    this,
                    tiles.value,
                    min.value?.toIntOrNull(),
                    max.value?.toIntOrNull(),
                    rendering.value?.toIntOrNull(),
                    size.value?.toIntOrNull(),
                    style.value
                )
            }
        }
    }
}
