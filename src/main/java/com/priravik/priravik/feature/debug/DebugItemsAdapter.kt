/*
 * Binds a fixed list of debug sections to RecyclerView rows inflated from item_debug and passes
 * row taps to the listener. The list is only read by position and never changed here. A section's
 * count is recomputed only when its row is bound again, so a new value shows after the adapter
 * rebinds that row.
 */
package com.priravik.priravik.feature.debug

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView

import com.priravik.base.R

/** The debug screen's sections; a row's counter is computed again each time the row is bound. */
class DebugItemsAdapter(
    private val items: List<DebugItem>,
    private val listener: Listener
) : RecyclerView.Adapter<DebugItemsAdapter.ViewHolder>() {

    /** A section: [counter] gives how many of its settings are set, 0 hides the count. */
    class DebugItem(
        val id: Int,
        @DrawableRes val icon: Int,
        val title: String,
        val subtitle: String,
        val counter: () -> Int
    )

    interface Listener {
        fun onItemClick(item: DebugItem)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.debugIcon)
        val title: TextView = view.findViewById(R.id.debugTitle)
        val subtitle: TextView = view.findViewById(R.id.debugSubtitle)
        val counter: TextView = view.findViewById(R.id.debugCounter)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_debug, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // The counter lambda runs once per bind, before any view is set. A counter of 3 shows "3";
        // a counter of 0 hides the view with GONE, so the row keeps no space for it.
        val count = item.counter()
        holder.icon.setImageResource(item.icon)
        holder.title.text = item.title
        holder.subtitle.text = item.subtitle
        holder.counter.text = count.toString()
        holder.counter.visibility = if (count > 0) View.VISIBLE else View.GONE
        // The click listener is set again on every bind, so a recycled holder reports the item now
        // at its position, not the one it showed before.
        holder.itemView.setOnClickListener { listener.onItemClick(item) }
    }

    override fun getItemCount() = items.size
}
