/*
 * Adds bottom space under each row, sized by whether the next row has a different view type.
 */
package app.list

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(
    private val spaceSameType: Int,
    private val spaceDifferentTypes: Int
): RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return
        val itemPosition = parent.getChildAdapterPosition(view)
        val itemViewType = adapter.getItemViewType(itemPosition)
        // For the last row, MessageAdapter returns -1 here, so the last row gets
        // spaceDifferentTypes. Example: types 1, 1, 0 give spaceSameType, spaceDifferentTypes,
        // spaceDifferentTypes.
        val nextItemViewType = adapter.getItemViewType(itemPosition + 1)
        val isTypeChanged = itemViewType != nextItemViewType

        outRect.bottom = if (isTypeChanged) {
            spaceDifferentTypes
        } else {
            spaceSameType
        }
    }
}
