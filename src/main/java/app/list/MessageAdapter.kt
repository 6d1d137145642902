/*
 * Feeds a chat list into a RecyclerView: each message's own view type selects the holder, and
 * every position is bound with no bitmap.
 */
package app.list

import android.annotation.SuppressLint
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.holder.ChatViewHolder

import chat.ChatMessage

class MessageAdapter: RecyclerView.Adapter<ChatViewHolder>() {

    private var items: List<ChatMessage> = emptyList()

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // Out-of-range positions give -1 instead of throwing; SpacingItemDecoration relies on this
        // when it asks for the row after the last one.
        return items.getOrNull(position)?.viewType ?: -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        return ChatViewHolder.create(parent, viewType)
    }

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        // The bitmap is always null, so OwnMessageViewHolder rows show the placeholder avatar.
        holder.bind(items[position], null)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(data: List<ChatMessage>) {
        // The list reference is kept as given, and every visible row is rebound.
        items = data
        notifyDataSetChanged()
    }
}
