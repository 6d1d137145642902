/*
 * Drives the debug settings screen under Robolectric against the app's own graph. Settings are
 * seeded by dispatching DebugChange events to the debug manager and then the activity is started.
 * Each test clicks a list row to open its dialog, edits fields and presses save or cancel. Results
 * are read back from the debug manager, SharedPreferences, the host manager, the remote config
 * manager and the per-row counters. Every click is followed by idle(), so the paused main looper
 * runs the fragment transaction and the save work before anything is read.
 */
package com.priravik.priravik.feature.debug

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.StartApp

import com.priravik.base.R
import com.priravik.feature.debugmanager.api.DebugField
import com.priravik.priravik.PriravikApp
import com.priravik.priravik.feature.camera.CameraFacing
import com.priravik.priravik.feature.camera.TakePhotoActivity
import com.priravik.priravik.feature.camera.TakePhotoMode

import debugmanager.DebugChange.*
import debugmanager.DebugKeys

import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer

import okhttp3.WebSocketListener

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DebugActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The application is cast to PriravikApp to reach its graph, so events dispatched here and
     * values read after a save go through the same managers.
     */
    private val graph = (app as PriravikApp).graph
    private val debug = graph.debugManager

    /** Opens the screen as the README start command does. */
    private fun start() = StartApp.open(DebugActivity::class.java.name) as DebugActivity

    /**
     * Runs every task queued on the main looper; Robolectric keeps that looper paused, so clicks
     * and dialog shows take effect only after this call.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun DebugActivity.row(id: Int): View {
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        // The list is measured and laid out by hand and made 10000 pixels tall, so every row up to
        // position 13 gets a view holder; without a layout findViewHolderForAdapterPosition
        // returns null and the !! throws.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 10000)
        // id here is an adapter position, not a view id: rows are addressed by their place in the
        // list, 0 to 13.
        return list.findViewHolderForAdapterPosition(id)!!.itemView
    }

    private fun DebugActivity.count(id: Int): Int {
        val counter = row(id).findViewById<TextView>(R.id.debugCounter)
        // A hidden counter reads as 0, so a row with nothing set does not fail on parsing empty
        // text.
        return if (counter.visibility == View.VISIBLE) counter.text.toString().toInt() else 0
    }

    /** Clicks the row and gives the view of the dialog it opened. */
    private fun DebugActivity.open(id: Int): View {
        // idle() after the click lets the dialog fragment attach; requireView on the next line
        // throws if the fragment has no view yet.
        row(id).performClick()
        idle()
        return supportFragmentManager.findFragmentByTag("itemDialogTag")!!.requireView()
    }

    private fun View.text(id: Int) = findViewById<EditText>(id).text.toString()

    private fun View.set(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun View.on(id: Int) = findViewById<CompoundButton>(id).isChecked

    private fun View.turn(id: Int, on: Boolean) { findViewById<CompoundButton>(id).isChecked = on }

    private fun View.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Gives only the direct children, and an empty list for a view that is not a ViewGroup; all()
     * below recurses on it.
     */
    private val View.children get() = (this as? ViewGroup)?.let { (0 until it.childCount).map(it::getChildAt) }.orEmpty()

    /**
     * Lists the view first, then each child's subtree depth-first, so every switch and field in a
     * dialog is reached.
     */
    private fun View.all(): List<View> = listOf(this) + children.flatMap { it.all() }

    @Test
    fun countsFollowTheStoredValues() {
        // One change per setting is dispatched before the activity starts, so the counters are
        // built from these stored values.
        listOf(
            ServerUrlChanged("http://dev", true), RequestDelayChanged(0L),
            SocketsEnabledChanged(false), HttpCacheEnabledChanged(true), PingForDevHostsChanged(true),
            NetworkFields1Changed(List(3) { DebugField("k$it", "v") }), NetworkFields2Changed(emptyList()),
            UserField1Changed(true, null), UserField3Changed(false, "x"),
            VersionNameChanged(false, "9.9"), VersionCodeChanged(true, null),
            TileUrlChanged("  "), TileZoomChanged(0, null, null), TileSizeChanged(256), StyleUrlChanged("s"),
            LocationChanged(true, null), LocationDelayChanged(0L), LocationCachingChanged(false),
            CacheNotificationsChanged(true),
            SnackDurationChanged(0L), DisableSplashPermissionChanged(false),
            RemoteConfigChanged(listOf(DebugField("a", "1"), DebugField("b", "2"))),
            VoipDisabledChanged(true)
        ).forEach(debug::dispatch)
        val activity = start()
        // Positions 0 to 13 cover every row; each expected number is that row's counter after the
        // events above, and a hidden counter counts as 0.
        assertEquals(listOf(3, 1, 1, 1, 0, 3, 1, 0, 1, 0, 1, 1, 1, 0), (0..13).map { activity.count(it) })
    }

    @Test
    fun serverSaveStoresResetsTheHostAndReconnectsTheSocket() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse.Builder().webSocketUpgrade(object : WebSocketListener() {}).build())
            // The single queued response upgrades to a WebSocket, so the socket connection started
            // by the save succeeds and shows up in takeRequest below.
            server.start()
            val url = server.url("/").toString()
            // A non-default delay is stored first, so the test can check that the dialog loads it
            // into the requestDelay field.
            debug.dispatch(RequestDelayChanged(300L))
            val activity = start()
            // Before any save, the host manager holds the default_host string resource.
            assertEquals(app.getString(R.string.default_host), graph.hostManager.host)
            val view = activity.open(0)
            assertEquals("300", view.text(R.id.requestDelay))
            view.turn(R.id.serverChange, true)
            view.set(R.id.serverUrl, url)
            view.turn(R.id.sockets, true)
            view.turn(R.id.pingForDevHosts, true)
            view.click(R.id.save)
            // With serverChange turned on, the URL typed into serverUrl becomes the host.
            assertEquals(url, graph.hostManager.host)
            // The socket opens off the test thread, so takeRequest waits up to five seconds; the
            // Upgrade header shows the request was a WebSocket handshake.
            assertEquals("websocket", server.takeRequest(5, TimeUnit.SECONDS)!!.headers["Upgrade"])
            assertEquals(5, activity.count(0))
        }
    }

    @Test
    fun fieldListsShowStoredFieldsAndSaveEditedLines() {
        debug.dispatch(NetworkFields1Changed(listOf(DebugField("a", "1"))))
        val activity = start()
        var view = activity.open(1)
        assertEquals("a=1", view.text(R.id.networkFields1))
        // Worked example: "b = 2" is trimmed to field b with value 2, "no field" has no equals
        // sign and is dropped, and "c=3" is kept, giving the two fields asserted below.
        view.set(R.id.networkFields2, "b = 2\nno field\nc=3")
        view.set(R.id.networkFields3, "d=4")
        view.click(R.id.save)
        assertEquals(listOf(DebugField("b", "2"), DebugField("c", "3")), debug[DebugKeys.NETWORK_FIELDS_2])
        assertEquals(3, activity.count(1))
        // Position 11 is the remote config row; its saved pairs land in the remote config
        // manager's cache, which is read back by key x.
        view = activity.open(11)
        view.set(R.id.remoteConfigFields, "x=y")
        view.click(R.id.save)
        assertEquals("y", graph.remoteConfigManager.getCachedString("x"))
        assertEquals(1, activity.count(11))
    }

    @Test
    fun userAndAppDataSaveTheirSwitchesAndValues() {
        // The event carries the switch state and then the value, which the dialog shows in
        // userEnabled2 and userValue2.
        debug.dispatch(UserField2Changed(true, "udid"))
        debug.dispatch(VersionNameChanged(false, "1.0"))
        val activity = start()
        var view = activity.open(2)
        assertTrue(view.on(R.id.userEnabled2))
        assertEquals("udid", view.text(R.id.userValue2))
        view.turn(R.id.userEnabled4, true)
        view.set(R.id.userValue4, "key")
        view.click(R.id.save)
        assertEquals("key", debug[DebugKeys.USER_FIELD_4_VALUE])
        assertEquals(2, activity.count(2))
        // Position 3 holds the version fields; versionName shows the stored 1.0 even though its
        // switch was stored off.
        view = activity.open(3)
        assertEquals("1.0", view.text(R.id.versionName))
        view.turn(R.id.versionNameEnabled, true)
        view.click(R.id.save)
        assertEquals(true, debug[DebugKeys.VERSION_NAME_ENABLED])
        assertEquals(1, activity.count(3))
    }

    @Test
    fun localDataShowsTheStoredValuesAndSavesEdits() {
        val local = app.getSharedPreferences("local_data", Context.MODE_PRIVATE)
        // commit writes synchronously, so the dialog sees these values when it opens.
        local.edit().putStringSet("notifications", setOf("n1")).putInt("runs", 3).commit()
        debug.dispatch(TileSizeChanged(256))
        val view = start().open(4)
        // localValues holds labels and EditTexts in alternating order, so chunked(2) pairs each
        // label, written as file/key, with its editor.
        val edits = view.findViewById<View>(R.id.localValues).children.chunked(2)
            .associate { (label, edit) -> (label as TextView).text.toString() to edit as EditText }
        // The expected order puts the debug_settings entry before local_data, and within
        // local_data notifications before runs.
        assertEquals(listOf("debug_settings/tile_size", "local_data/notifications", "local_data/runs"), edits.keys.toList())
        // The string set shows its single entry n1; the Int values show as decimal text.
        assertEquals(listOf("256", "n1", "3"), edits.values.map { it.text.toString() })
        // Tile size goes to 512, notifications is cleared and runs goes to 4.
        edits.values.zip(listOf("512", "", "4")).forEach { (edit, text) -> edit.setText(text) }
        view.click(R.id.save)
        // A cleared field removes its key, so local_data keeps only runs, now the Int 4.
        assertEquals(mapOf("runs" to 4), local.all)
        assertEquals(512, debug[DebugKeys.TILE_SIZE])
    }

    @Test
    fun mapSaveStoresZoomsAndToastsOnlyOnANewStyle() {
        // The dialog for position 5 shows the stored minimum zoom 3 in minZoom.
        debug.dispatch(TileZoomChanged(3, 18, null))
        val activity = start()
        var view = activity.open(5)
        assertEquals("3", view.text(R.id.minZoom))
        // An empty max zoom field is stored as -1, as asserted below.
        view.set(R.id.maxZoom, "")
        view.set(R.id.styleUrl, "http://style")
        view.click(R.id.save)
        assertEquals(-1, debug[DebugKeys.TILE_MAX_ZOOM])
        assertEquals("http://style", debug[DebugKeys.STYLE_URL])
        // Saving a new style URL shows exactly one toast.
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(2, activity.count(5))
        ShadowToast.reset()
        // After reset the count starts from zero, so this save with the same style URL must show
        // no toast.
        activity.open(5).click(R.id.save)
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun locationStaysActiveOnlyWithBothCoordinates() {
        val activity = start()
        var view = activity.open(6)
        // Latitude, longitude and the active switch are all set, so the location is stored and
        // stays active.
        view.set(R.id.latitude, "55.75")
        view.set(R.id.longitude, "37.62")
        view.turn(R.id.locationActive, true)
        view.set(R.id.locationDelay, "100")
        view.click(R.id.save)
        assertEquals(55.75, debug[DebugKeys.LOCATION]!!.latitude, 0.0)
        assertEquals(true, debug[DebugKeys.LOCATION_ACTIVE])
        assertEquals(3, activity.count(6))
        view = activity.open(6)
        assertEquals("37.62", view.text(R.id.longitude))
        // With longitude cleared, save drops the stored location and turns LOCATION_ACTIVE off,
        // even though the switch is not touched.
        view.set(R.id.longitude, "")
        view.click(R.id.save)
        assertNull(debug[DebugKeys.LOCATION])
        assertEquals(false, debug[DebugKeys.LOCATION_ACTIVE])
        assertEquals(2, activity.count(6))
    }

    @Test
    fun loggingVoipCacheAndAppearanceStoreWhatTheyShow() {
        val activity = start()
        var view = activity.open(7)
        view.turn(R.id.loggingRequests, true)
        view.click(R.id.save)
        assertEquals(true, debug[DebugKeys.LOGGING_REQUESTS_ENABLED])
        view = activity.open(12)
        // VOIP_DISABLED was never set, so the switch opens on; saving it unchanged stores false
        // and turning it off stores true, so the switch shows the inverse of the key.
        assertTrue(view.on(R.id.voipEnabled))
        view.click(R.id.save)
        assertEquals(false, debug[DebugKeys.VOIP_DISABLED])
        view = activity.open(12)
        view.turn(R.id.voipEnabled, false)
        view.click(R.id.save)
        assertEquals(true, debug[DebugKeys.VOIP_DISABLED])
        assertEquals(1, activity.count(12))
        view = activity.open(8)
        view.turn(R.id.cacheNotifications, true)
        view.click(R.id.save)
        // Reopening position 8 shows the saved switch, which proves the value was stored and
        // reloaded.
        assertTrue(activity.open(8).on(R.id.cacheNotifications))
        assertEquals(1, activity.count(8))
        view = activity.open(10)
        // A zero duration is stored as 0L rather than skipped.
        view.set(R.id.snackDuration, "0")
        view.turn(R.id.disableSplashPermission, true)
        view.click(R.id.save)
        assertEquals(0L, debug[DebugKeys.SNACK_DURATION])
        assertEquals(2, activity.count(10))
    }

    @Test
    fun cancelStoresNothing() {
        debug.dispatch(TileUrlChanged("t"))
        // The debug_settings snapshot is taken before the screen opens; every cancel below must
        // leave it equal.
        val stored = app.getSharedPreferences("debug_settings", Context.MODE_PRIVATE).all
        val activity = start()
        // Rows 0 to 12 except 9, whose view is a plain TextView of identifiers with no save or
        // cancel.
        for (id in (0..12) - 9) {
            val view = activity.open(id)
            // Every switch is flipped and every text field set to 7, so any write on cancel would
            // change the snapshot.
            view.all().forEach { if (it is CompoundButton) it.toggle() else if (it is EditText) it.setText("7") }
            view.click(R.id.cancel)
            // Cancel must also dismiss the dialog fragment.
            assertNull(activity.supportFragmentManager.findFragmentByTag("itemDialogTag"))
            assertEquals(stored, app.getSharedPreferences("debug_settings", Context.MODE_PRIVATE).all)
        }
    }

    @Test
    fun cacheClearEmptiesTheStoredNotifications() {
        val local = app.getSharedPreferences("local_data", Context.MODE_PRIVATE)
        // Both notifications and pending_notifications are seeded, and clearNotifications must
        // remove both keys.
        local.edit().putStringSet("notifications", setOf("n")).putStringSet("pending_notifications", setOf("p")).commit()
        start().open(8).click(R.id.clearNotifications)
        // Clearing finishes off the main thread, so the test polls up to 100 times, 20 ms apart
        // (about two seconds), before the final check.
        repeat(100) { if (local.all.isNotEmpty()) Thread.sleep(20) }
        assertEquals(emptyMap<String, Any>(), local.all)
    }

    @Test
    fun identifiersShowTheirValues() {
        // For position 9 the dialog's root view is a single TextView; with no push token it shows
        // a dash.
        val text = (start().open(9) as TextView).text.toString()
        assertTrue(text, text.startsWith("Push token: —\n\nUDID: "))
        // The text ends with the WebView default user agent for this application.
        assertTrue(text, text.endsWith("User Agent: " + WebSettings.getDefaultUserAgent(app)))
    }

    @Test
    fun photoRowStartsTheCameraScreenWithItsExtras() {
        val activity = start()
        // Position 13 starts an activity instead of opening a dialog; Robolectric records the
        // Intent, and nextStartedActivity returns it.
        activity.row(13).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(TakePhotoActivity::class.java.name, intent.component!!.className)
        // The camera screen is asked for any photo mode and the back camera.
        assertEquals(TakePhotoMode.ALLOW_ANY, intent.getSerializableExtra(TakePhotoActivity.EXTRA_MODE))
        assertEquals(CameraFacing.BACK, intent.getSerializableExtra(TakePhotoActivity.EXTRA_FACING))
    }
}
