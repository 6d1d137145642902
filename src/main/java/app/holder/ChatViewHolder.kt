/*
 * Supplies the shared base for chat message rows. The companion factory turns the adapter's view
 * type into a concrete holder, and each subclass fills its row in bind. Subclasses share clipboard
 * copying for long clicks and a corner radius that is read from resources once and then cached.
 */
package app.holder

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import chat.ChatMessage

import com.priravik.base.R

import databinding.ItemMessageAvatarBinding
import databinding.ItemMessageBinding

import log.Logger

import ui.ToastHelper

abstract class ChatViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    companion object {

        fun create(parent: ViewGroup, viewType: Int): ChatViewHolder {
            // View type 1 gets the avatar layout and OwnMessageViewHolder; every other value,
            // including the -1 that MessageAdapter reports for missing positions, gets the plain
            // layout.
            return if (viewType == 1) {
                val binding = ItemMessageAvatarBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                OwnMessageViewHolder(binding)
            } else {
                val binding = ItemMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                OtherMessageViewHolder(binding)
            }
        }
    }

    /**
     * Lazy, so the dimension is read once per holder on the first radius() call and reused on
     * every later bind.
     */
    private val cornerRadius = lazy {
        itemView.context.resources.getDimensionPixelSize(R.dimen.foreground_corner_radius).toFloat()
    }

    abstract fun bind(data: ChatMessage, bitmap: Bitmap?)

    /**
     * Returns true once the clip is set and the toast is shown, so a long-click listener that
     * returns this result consumes the click. If the clipboard service is null, no clip is set,
     * but the toast still shows and the result is still true; any throwable is logged and gives
     * false.
     */
    protected fun copyToClipboard(text: String): Boolean {
        return try {
            val clipboard = ContextCompat.getSystemService(itemView.context, ClipboardManager::class.java)
            val clip = ClipData.newPlainText("text", text)
            clipboard?.setPrimaryClip(clip)

            ToastHelper.show(itemView.context, R.string.copied_text, false)
            true
        } catch (t: Throwable) {
            Logger.error(t)
            false
        }
    }

    protected fun radius(): Float {
        return cornerRadius.value
    }
}
