/*
 * Lays out a RecyclerView of five chat messages in a themed context at 1080 by 5000 pixels and
 * checks MessageAdapter and SpacingItemDecoration together. It covers text binding, the avatar and
 * its placeholder for own messages, and card corner shapes by position in a group. It also covers
 * the long-press copy with its toast and the bottom spacing below each row.
 */
package app.list

import android.content.ClipboardManager
import android.content.Context
import android.graphics.RectF
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import chat.ChatMessage
import chat.MessagePosition

import com.google.android.material.card.MaterialCardView
import com.priravik.base.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MessageAdapterTest {

    @Test
    fun showsMessagesWithShapesAvatarsCopyAndSpacing() {
        // MaterialCardView needs a Material theme to inflate, so the app theme is applied through
        // this wrapper.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Priravik)
        val recycler = RecyclerView(context)
        recycler.layoutManager = LinearLayoutManager(context)
        // Gaps of 4 and 20: the final assertion expects 20 below the last own message and below
        // the last item, and 4 everywhere else.
        recycler.addItemDecoration(SpacingItemDecoration(4, 20))
        val adapter = MessageAdapter()
        recycler.adapter = adapter
        // The last argument separates own messages (1) from other messages (0), as the avatar and
        // corner checks below show.
        adapter.setItems(listOf(
            ChatMessage("own first", "10:00", MessagePosition.FIRST, 1),
            ChatMessage("own last", "10:01", MessagePosition.LAST, 1),
            ChatMessage("other first", "10:02", MessagePosition.FIRST, 0),
            ChatMessage("other middle", "10:03", MessagePosition.MIDDLE, 0),
            ChatMessage("other last", "10:04", MessagePosition.LAST, 0)
        ))
        // An exact measure and layout make all five rows bind without scrolling, so childCount
        // equals the item count.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 5000)
        assertEquals(5, recycler.childCount)

        val rows = (0 until 5).map { recycler.getChildAt(it) }
        val texts = rows.map { it.findViewById<TextView>(R.id.messageText).text.toString() }
        assertEquals(listOf("own first", "own last", "other first", "other middle", "other last"), texts)
        assertEquals("10:03", rows[3].findViewById<TextView>(R.id.messageSubtitle).text.toString())

        // Own messages: the avatar only beside the last one, as the placeholder
        val firstAvatar = rows[0].findViewById<ImageView>(R.id.interlocutorAvatar)
        val lastAvatar = rows[1].findViewById<ImageView>(R.id.interlocutorAvatar)
        assertEquals(View.GONE, firstAvatar.visibility)
        assertEquals(View.VISIBLE, lastAvatar.visibility)
        assertEquals(R.drawable.ic_avatar_placeholder, org.robolectric.Shadows.shadowOf(lastAvatar.drawable).createdFromResId)
        // Rows of other messages have no avatar view at all, so findViewById returns null.
        assertEquals(null, rows[2].findViewById<View>(R.id.interlocutorAvatar))

        // Squared corners face the neighbours of the same group
        val bounds = RectF(0f, 0f, 200f, 200f)
        val radius = context.resources.getDimensionPixelSize(R.dimen.foreground_corner_radius).toFloat()
        fun corners(row: View): List<Float> {
            val model = row.findViewById<MaterialCardView>(R.id.messageCard).shapeAppearanceModel
            return listOf(model.topLeftCornerSize, model.topRightCornerSize, model.bottomLeftCornerSize,
                model.bottomRightCornerSize).map { it.getCornerSize(bounds) }
        }
        // Corner order is top-left, top-right, bottom-left, bottom-right; the first own message
        // squares its bottom-right corner, toward the own message below it.
        assertEquals(listOf(radius, radius, radius, 0f), corners(rows[0]))
        assertEquals(listOf(radius, 0f, radius, radius), corners(rows[1]))
        // Other messages mirror this on the left: the first squares bottom-left, the middle
        // squares both left corners, and the last squares top-left.
        assertEquals(listOf(radius, radius, 0f, radius), corners(rows[2]))
        assertEquals(listOf(0f, radius, 0f, radius), corners(rows[3]))
        assertEquals(listOf(0f, radius, radius, radius), corners(rows[4]))

        // A long press copies the text, shows the toast and is consumed
        assertTrue(rows[3].findViewById<MaterialCardView>(R.id.messageCard).performLongClick())
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("other middle", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(context.getString(R.string.copied_text), ShadowToast.getTextOfLatestToast())

        // The larger space where the type changes and after the last item
        val spaces = rows.map { recycler.layoutManager!!.getBottomDecorationHeight(it) }
        // 20 follows the last own row, where the type changes, and the final row; every other row
        // gets 4.
        assertEquals(listOf(4, 20, 4, 4, 20), spaces)
    }
}
