/*
 * Binds a message row whose right corners are squared by group position and which carries an
 * avatar. The avatar shows the bitmap, or a placeholder when the bitmap is null, and it is kept
 * only on the SINGLE or LAST row of a group.
 */
package app.holder

import android.graphics.Bitmap
import android.view.View

import chat.ChatMessage
import chat.MessagePosition

import com.google.android.material.shape.ShapeAppearanceModel
import com.priravik.base.R

import databinding.ItemMessageAvatarBinding

class OwnMessageViewHolder(
    private val binding: ItemMessageAvatarBinding
): ChatViewHolder(binding.root) {

    override fun bind(data: ChatMessage, bitmap: Bitmap?) {
        binding.apply {
            messageText.text = data.text
            messageSubtitle.text = data.subtitle
            messageCard.setOnLongClickListener { copyToClipboard(data.text) }

            // Corners facing neighbouring messages of the same group are squared off
            val shape = ShapeAppearanceModel.builder().setAllCornerSizes(radius())
            // SINGLE shares the LAST branch here, so a lone message loses its top-right corner; in
            // OtherMessageViewHolder, SINGLE is grouped with FIRST instead.
            when (data.groupPosition) {
                MessagePosition.FIRST -> {
                    shape.setBottomRightCornerSize(0f)
                }
                MessagePosition.MIDDLE -> {
                    shape.setBottomRightCornerSize(0f).setTopRightCornerSize(0f)
                }
                MessagePosition.LAST, MessagePosition.SINGLE -> {
                    shape.setTopRightCornerSize(0f)
                }
                else -> Unit
            }
            messageCard.setShapeAppearanceModel(shape.build())

            // Both branches set an image so that a recycled row cannot keep the avatar of its
            // previous message.
            if (bitmap == null) {
                interlocutorAvatar.setImageResource(R.drawable.ic_avatar_placeholder)
            } else {
                interlocutorAvatar.setImageBitmap(bitmap)
            }

            // GONE instead of INVISIBLE, so hidden avatars take no space. For a group of FIRST,
            // MIDDLE and LAST, only the LAST row shows the avatar.
            interlocutorAvatar.visibility = if (data.groupPosition == MessagePosition.SINGLE || data.groupPosition == MessagePosition.LAST) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }
}
