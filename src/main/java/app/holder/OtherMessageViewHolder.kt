/*
 * Binds a message row whose left corners are squared where it meets its neighbours in a group; the
 * bitmap argument is ignored.
 */
package app.holder

import android.graphics.Bitmap

import chat.ChatMessage
import chat.MessagePosition

import com.google.android.material.shape.ShapeAppearanceModel

import databinding.ItemMessageBinding

class OtherMessageViewHolder(
    private val binding: ItemMessageBinding
) : ChatViewHolder(binding.root) {

    override fun bind(data: ChatMessage, bitmap: Bitmap?) {
        binding.apply {
            messageText.text = data.text
            messageSubtitle.text = data.subtitle
            messageCard.setOnLongClickListener { copyToClipboard(data.text) }

            // Corners facing neighbouring messages of the same group are squared off
            val shape = ShapeAppearanceModel.builder().setAllCornerSizes(radius())
            // With a radius of 16px, a MIDDLE row ends up with 0 on both left corners and 16 on
            // both right ones; an unmatched position keeps all four corners at 16.
            when (data.groupPosition) {
                MessagePosition.FIRST, MessagePosition.SINGLE -> {
                    shape.setBottomLeftCornerSize(0f)
                }
                MessagePosition.MIDDLE -> {
                    shape.setBottomLeftCornerSize(0f).setTopLeftCornerSize(0f)
                }
                MessagePosition.LAST -> {
                    shape.setTopLeftCornerSize(0f)
                }
                else -> Unit
            }
            // The shape is rebuilt on every bind, so a recycled card never keeps the corners of
            // the message it showed before.
            messageCard.setShapeAppearanceModel(shape.build())
        }
    }
}
