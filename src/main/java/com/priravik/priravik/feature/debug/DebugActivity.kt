/*
 * Builds a debug menu: a list of fourteen rows, each with an icon, two labels, an id and a
 * function that returns a count computed from debugManager values. Tapping a row sends its id to a
 * show method, which reads the current values from debugManager and opens a bottom-sheet dialog
 * prefilled with them. On save, that dialog dispatches one DebugChange per setting and then
 * dismisses. Most dialogs register a dismiss callback that calls notifyDataSetChanged, so rows are
 * rebound after the dispatches. The ids given to the items and the branches of the click handler
 * must stay in step, because the id is the only link between a row and its dialog.
 */
package com.priravik.priravik.feature.debug

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import androidx.recyclerview.widget.DividerItemDecoration
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.base.R
import com.priravik.feature.debugmanager.api.DebugField
import com.priravik.priravik.api.WebSocketService
import com.priravik.priravik.feature.camera.CameraFacing
import com.priravik.priravik.feature.camera.TakePhotoActivity
import com.priravik.priravik.feature.camera.TakePhotoMode
import databinding.ActivityDebugBinding
import datasource.LocalDataSource
import debugmanager.DebugChange
import debugmanager.DebugKeys
import debugmanager.DebugManager
import host.HostManager
import javax.inject.Inject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import utils.ToastUtils

/**
 * All four injected fields are lateinit and are touched only from click and dialog callbacks, so
 * they must be set by injection before any row is tapped; reading one earlier throws.
 */
class DebugActivity : DebugActivityBase() {

    /**
     * Used only once, to call reset after the server dialog saves.
     */
    @Inject
    lateinit var hostManager: HostManager

    /**
     * Used only once, to call reconnect after the server dialog saves, right after
     * hostManager.reset.
     */
    @Inject
    lateinit var webSocketService: WebSocketService

    /**
     * Source of every value shown and target of every change. Indexing it with a DebugKeys key
     * gives a nullable value, which is why the reads below use elvis defaults or compare against
     * true, false or a sentinel.
     */
    @Inject
    lateinit var debugManager: DebugManager

    /**
     * Used only by the cache dialog's clear action, which runs outside the dialog's save path.
     */
    @Inject
    lateinit var localDataSource: LocalDataSource

    /**
     * Set in onCreate; every dismiss callback reaches the recycler view through it, so no dialog
     * may be shown before onCreate has run.
     */
    private lateinit var binding: ActivityDebugBinding

    /**
     * One tag is shared by every dialog shown on supportFragmentManager.
     */
    private val dialogTag = "itemDialogTag"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDebugBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window?.statusBarColor = Color.BLACK

        // The back button behaves the same as the system back action.
        binding.backButton.setOnClickListener { onBackPressed() }

        // Adds vertical dividers between the rows.
        binding.recyclerView.addItemDecoration(
            DividerItemDecoration(binding.recyclerView.context, DividerItemDecoration.VERTICAL)
        )

        // Insertion order is display order. The first argument is the id the click handler
        // switches on, and the last is a function reference, not a computed number, so it can be
        // called again each time a row is rebound.
        val items = mutableListOf<DebugItemsAdapter.DebugItem>()
        items += DebugItemsAdapter.DebugItem(0, R.drawable.ic_debug_server, "Соединение", "URL сервиса, искуственные задержки, отключение сокетов", ::countServerSettings)
        items += DebugItemsAdapter.DebugItem(1, R.drawable.ic_debug_spoof, "Подмена полей в сетевых запросах", "Login, Settings, Другие методы", ::countNetworkSpoofs)
        items += DebugItemsAdapter.DebugItem(2, R.drawable.ic_debug_user, "Подмена данных пользователя", "MCC, UDID, Телефон, Auth Key", ::countUserSpoofs)
        items += DebugItemsAdapter.DebugItem(3, R.drawable.ic_debug_device_info, "Подмена данных приложения", "Version Name, Version Code", ::countDeviceSpoofs)
        // Rows 4, 7, 9 and 13 pass a lambda that always returns 0, so their count never changes,
        // whatever the stored values are.
        items += DebugItemsAdapter.DebugItem(4, R.drawable.ic_debug_edit, "Редактирование локальных данных", "База данных, SharedPreferences", { 0 })
        items += DebugItemsAdapter.DebugItem(5, R.drawable.ic_debug_map, "Карта", "URL-ы загрузки тайлов и стилей", ::countMapSettings)
        items += DebugItemsAdapter.DebugItem(6, R.drawable.ic_debug_geo, "Местоположение", "Произвольная геолокация, искуственные задержки", ::countLocationSettings)
        items += DebugItemsAdapter.DebugItem(7, R.drawable.ic_debug_logging, "Логирование", "Сетевые запросы, аналитика", { 0 })
        items += DebugItemsAdapter.DebugItem(8, R.drawable.ic_debug_cache, "Кэш", "Тайлы, изображения, мемкэш", ::countCacheSettings)
        items += DebugItemsAdapter.DebugItem(9, R.drawable.ic_debug_account, "Идентификационные данные", "Push токен, UDID, Firebase Installations, Advertising ID, User Agent", { 0 })
        items += DebugItemsAdapter.DebugItem(10, R.drawable.ic_debug_palette, "Внешний вид", "Настройки видимых пользователю элементов", ::countAppearanceOverrides)
        items += DebugItemsAdapter.DebugItem(11, R.drawable.ic_debug_firebase_remote_config, "Firebase Remote Config", "Просмотр и редактирование значений", ::countRemoteConfigOverrides)
        items += DebugItemsAdapter.DebugItem(12, R.drawable.ic_phone_callback, "VoIP", "Отключение VoIP", ::countVoipSettings)
        items += DebugItemsAdapter.DebugItem(13, R.drawable.ic_take_photo, "Фото", "Открыть экран камеры", { 0 })

        binding.recyclerView.adapter = DebugItemsAdapter(items, object : DebugItemsAdapter.Listener {
            override fun onItemClick(item: DebugItemsAdapter.DebugItem) {
                // Each id 0 to 13 has its own branch. An id with no branch matches nothing and the
                // tap does nothing.
                when (item.id) {
                    0 -> showServerDialog()
                    1 -> showNetworkFieldsDialog()
                    2 -> showUserDataDialog()
                    3 -> showAppDataSpoofDialog()
                    4 -> showLocalDataDialog()
                    5 -> showMapDialog()
                    6 -> showLocationDialog()
                    7 -> showLoggingDialog()
                    8 -> showCacheDialog()
                    9 -> showIdentifiersDialog()
                    10 -> showVisualDialog()
                    11 -> showRemoteConfigDialog()
                    12 -> showVoipDialog()
                    13 -> openCamera()
                }
            }
        })
    }

    /**
     * Opens the photo screen in ALLOW_ANY mode with the back camera, using this activity as the
     * context; nothing is read or saved here.
     */
    private fun openCamera() {
        TakePhotoActivity.start(TakePhotoMode.ALLOW_ANY, CameraFacing.BACK, this)
    }

    /**
     * Adds one when snack duration is set to any non-null value, and one when the refresh period
     * is. The splash flag counts only when it is exactly true, so null and false add nothing.
     * Example: snack 3000, refresh null, splash true gives 2.
     */
    private fun countAppearanceOverrides(): Int {
        var counter = 0
        if (debugManager[DebugKeys.SNACK_DURATION] != null) {
            counter++
        }
        if (debugManager[DebugKeys.REFRESH_PERIOD_SECONDS] != null) {
            counter++
        }
        if (debugManager[DebugKeys.DISABLE_SPLASH_PERMISSION] == true) {
            counter++
        }
        return counter
    }

    /**
     * Counts the two enable flags only; the stored name and code strings are not checked, so an
     * enabled flag with an empty value still adds one.
     */
    private fun countDeviceSpoofs(): Int {
        var counter = 0
        if (debugManager[DebugKeys.VERSION_NAME_ENABLED] == true) {
            counter++
        }
        if (debugManager[DebugKeys.VERSION_CODE_ENABLED] == true) {
            counter++
        }
        return counter
    }

    /**
     * Returns 0 or 1, depending only on whether the notification cache flag is exactly true.
     */
    private fun countCacheSettings(): Int {
        var counter = 0
        if (debugManager[DebugKeys.CACHE_NOTIFICATIONS_ENABLED] == true) {
            counter++
        }
        return counter
    }

    /**
     * Five independent checks, each adding one. The delay check compares with 0L, so any other
     * value, a missing one included, adds one. The sockets and HTTP-cache checks add one when
     * their disable flag is not true. Example: change true, delay 0, sockets flag true, cache flag
     * false, ping null gives 1+0+0+1+0 = 2.
     */
    private fun countServerSettings(): Int {
        var counter = 0
        if (debugManager[DebugKeys.SERVER_CHANGE_ENABLED] == true) {
            counter++
        }
        if (debugManager[DebugKeys.REQUEST_DELAY] != 0L) {
            counter++
        }
        if (debugManager[DebugKeys.DISABLE_SOCKETS] != true) {
            counter++
        }
        if (debugManager[DebugKeys.DISABLE_HTTP_CACHE] != true) {
            counter++
        }
        if (debugManager[DebugKeys.PING_FOR_DEV_HOSTS] == true) {
            counter++
        }
        return counter
    }

    /**
     * Counts the four enable flags that are exactly true; the field values themselves are ignored.
     */
    private fun countUserSpoofs(): Int {
        var counter = 0
        if (debugManager[DebugKeys.USER_FIELD_1_ENABLED] == true) {
            counter++
        }
        if (debugManager[DebugKeys.USER_FIELD_2_ENABLED] == true) {
            counter++
        }
        if (debugManager[DebugKeys.USER_FIELD_3_ENABLED] == true) {
            counter++
        }
        if (debugManager[DebugKeys.USER_FIELD_4_ENABLED] == true) {
            counter++
        }
        return counter
    }

    /**
     * Counts lists, not fields: each of the three lists adds one when it is non-null and
     * non-empty. A null list is treated as empty through the elvis, so three lists of five fields
     * each give 3.
     */
    private fun countNetworkSpoofs(): Int {
        var counter = 0
        if ((debugManager[DebugKeys.NETWORK_FIELDS_1] ?: emptyList()).isNotEmpty()) {
            counter++
        }
        if ((debugManager[DebugKeys.NETWORK_FIELDS_2] ?: emptyList()).isNotEmpty()) {
            counter++
        }
        if ((debugManager[DebugKeys.NETWORK_FIELDS_3] ?: emptyList()).isNotEmpty()) {
            counter++
        }
        return counter
    }

    /**
     * Returns 0 or 1 however many overrides the list holds; a null list counts as empty.
     */
    private fun countRemoteConfigOverrides(): Int {
        var counter = 0
        if ((debugManager[DebugKeys.REMOTE_CONFIG_OVERRIDES] ?: emptyList()).isNotEmpty()) {
            counter++
        }
        return counter
    }

    /**
     * Adds one when spoofing is exactly true, one when the delay is anything other than 0L, and
     * one when the caching-disabled flag is not true. Example: active null, delay 500, caching
     * flag false gives 0+1+1 = 2.
     */
    private fun countLocationSettings(): Int {
        var counter = 0
        if (debugManager[DebugKeys.LOCATION_ACTIVE] == true) {
            counter++
        }
        if (debugManager[DebugKeys.LOCATION_DELAY] != 0L) {
            counter++
        }
        if (debugManager[DebugKeys.LOCATION_CACHING_DISABLED] != true) {
            counter++
        }
        return counter
    }

    /**
     * The two URLs count only when non-null and containing a non-whitespace character, so "   "
     * adds nothing. The four integer settings count whenever they differ from -1, a null one
     * included. Example: tile URL set, every number -1, style null gives 1.
     */
    private fun countMapSettings(): Int {
        var counter = 0
        if (!debugManager[DebugKeys.TILE_URL].isNullOrBlank()) {
            counter++
        }
        if (debugManager[DebugKeys.TILE_MIN_ZOOM] != -1) {
            counter++
        }
        if (debugManager[DebugKeys.TILE_MAX_ZOOM] != -1) {
            counter++
        }
        if (debugManager[DebugKeys.TILE_MAX_RENDERING_ZOOM] != -1) {
            counter++
        }
        if (debugManager[DebugKeys.TILE_SIZE] != -1) {
            counter++
        }
        if (!debugManager[DebugKeys.STYLE_URL].isNullOrBlank()) {
            counter++
        }
        return counter
    }

    /**
     * Enable flags default to false when missing; the name and code are passed exactly as stored,
     * possibly null.
     */
    private fun showAppDataSpoofDialog() {
        val dialog = AppDataSpoofDialog.newInstance(
            versionNameEnabled = debugManager[DebugKeys.VERSION_NAME_ENABLED] ?: false,
            versionName = debugManager[DebugKeys.VERSION_NAME],
            versionCodeEnabled = debugManager[DebugKeys.VERSION_CODE_ENABLED] ?: false,
            versionCode = debugManager[DebugKeys.VERSION_CODE],
            listener = object : AppDataSpoofDialog.Listener {
                override fun onCancel(dialog: BottomSheetDialogFragment) {
                    dialog.dismiss()
                }

                override fun onSave(
                    dialog: BottomSheetDialogFragment,
                    versionNameEnabled: Boolean,
                    versionName: String?,
                    versionCodeEnabled: Boolean,
                    versionCode: String?,
                ) {
                    // Both changes are dispatched on every save, even when nothing was edited,
                    // name first and then code.
                    debugManager.dispatch(DebugChange.VersionNameChanged(versionNameEnabled, versionName))
                    debugManager.dispatch(DebugChange.VersionCodeChanged(versionCodeEnabled, versionCode))
                    dialog.dismiss()
                }
            }
        )
        // Runs on any dismiss. Both cancel and save end in dismiss, so rows are rebound in either
        // case.
        dialog.setOnDismissed { binding.recyclerView.adapter?.notifyDataSetChanged() }
        dialog.show(supportFragmentManager, dialogTag)
    }

    private fun showVisualDialog() {
        // Arguments are positional: snack duration and refresh period as stored (nullable), then
        // the splash flag defaulting to false.
        val dialog = VisualDialog.newInstance(
            debugManager[DebugKeys.SNACK_DURATION],
            debugManager[DebugKeys.REFRESH_PERIOD_SECONDS],
            debugManager[DebugKeys.DISABLE_SPLASH_PERMISSION] ?: false,
            object : VisualDialog.Listener {
                override fun onCancel(dialog: BottomSheetDialogFragment) {
                    dialog.dismiss()
                }

                override fun onSave(
                    dialog: BottomSheetDialogFragment,
                    snackDuration: Long?,
                    refreshPeriodSeconds: Long?,
                    disableSplashScreenPermission: Boolean?
                ) {
                    // Null durations from the dialog are dispatched as null rather than replaced
                    // by a default.
                    debugManager.dispatch(DebugChange.SnackDurationChanged(snackDuration))
                    debugManager.dispatch(DebugChange.RefreshPeriodChanged(refreshPeriodSeconds))
                    // A null splash answer is saved as false, so the stored flag is always a
                    // definite value after a save.
                    debugManager.dispatch(DebugChange.DisableSplashPermissionChanged(disableSplashScreenPermission ?: false))
                    dialog.dismiss()
                }
            }
        )
        dialog.setOnDismissed { binding.recyclerView.adapter?.notifyDataSetChanged() }
        dialog.show(supportFragmentManager, dialogTag)
    }

    private fun showCacheDialog() {
        // The listener comes first, by name; the current notification-cache flag is the second
        // argument and defaults to false.
        val dialog = CacheDialog.newInstance(listener = object : CacheDialog.Listener {
            override fun onCancel(dialog: BottomSheetDialogFragment) {
                dialog.dismiss()
            }

            override fun onSave(dialog: BottomSheetDialogFragment, value: Boolean) {
                debugManager.dispatch(DebugChange.CacheNotificationsChanged(value))
                dialog.dismiss()
            }

            // This action neither dispatches a change nor dismisses the dialog, so the dialog
            // stays open after clearing.
            override fun onClearNotifications() {
                // GlobalScope ties the coroutine to no lifecycle, so it keeps running if the
                // activity finishes. Inside it, notifications are cleared before pending
                // notifications, one after the other.
                GlobalScope.launch {
                    localDataSource.clearNotifications()
                    localDataSource.clearPendingNotifications()
                }
            }
        }, debugManager[DebugKeys.CACHE_NOTIFICATIONS_ENABLED] ?: false)
        dialog.setOnDismissed { binding.recyclerView.adapter?.notifyDataSetChanged() }
        dialog.show(supportFragmentManager, dialogTag)
    }

    private fun showServerDialog() {
        // Values are reshaped for the form. A delay is shown only when positive, so 0, negative or
        // missing becomes null. The socket and HTTP-cache toggles show as on only when their
        // disable flag is exactly false, so a missing flag shows as off.
        val dialog = ServerDialog.newInstance(
            serverChangeEnabled = debugManager[DebugKeys.SERVER_CHANGE_ENABLED] ?: false,
            serverUrl = debugManager[DebugKeys.SERVER_URL],
            requestDelay = debugManager[DebugKeys.REQUEST_DELAY].let { if (it != null && it > 0) it else null },
            socketsEnabled = debugManager[DebugKeys.DISABLE_SOCKETS] == false,
            httpCacheEnabled = debugManager[DebugKeys.DISABLE_HTTP_CACHE] == false,
            pingForDevHosts = debugManager[DebugKeys.PING_FOR_DEV_HOSTS] ?: false,
            listener = object : ServerDialog.Listener {
                override fun onCancel(dialog: BottomSheetDialogFragment) {
                    dialog.dismiss()
                }

                override fun onSave(
                    dialog: BottomSheetDialogFragment,
                    changeServer: Boolean,
                    serverUrl: String?,
                    requestDelay: Long?,
                    disableSocket: Boolean?,
                    disableHttpCache: Boolean?,
                    enablePingForDevHosts: Boolean?,
                ) {
                    // The URL comes first and the change flag second, the reverse of the dialog's
                    // argument order.
                    debugManager.dispatch(DebugChange.ServerUrlChanged(serverUrl, changeServer))
                    debugManager.dispatch(DebugChange.RequestDelayChanged(requestDelay ?: 0L))
                    // Enabled values are derived from the disable answers: true gives false, false
                    // gives true, and null falls back to true and so gives false. The delay line
                    // above turns a null answer into 0L.
                    debugManager.dispatch(DebugChange.SocketsEnabledChanged(!(disableSocket ?: true)))
                    debugManager.dispatch(DebugChange.HttpCacheEnabledChanged(!(disableHttpCache ?: true)))
                    debugManager.dispatch(DebugChange.PingForDevHostsChanged(enablePingForDevHosts ?: false))
                    // Called after all five dispatches and before dismiss, so reset and reconnect
                    // run only once the new values have been handed to debugManager.
                    hostManager.reset()
                    webSocketService.reconnect()
                    dialog.dismiss()
                }
            }
        )
        dialog.setOnDismissed { binding.recyclerView.adapter?.notifyDataSetChanged() }
        dialog.show(supportFragmentManager, dialogTag)
    }

    private fun showUserDataDialog() {
        // Four flag and value pairs: each flag defaults to false, and each value is passed as
        // stored.
        val dialog = UserDataDialog.newInstance(
            enabled1 = debugManager[DebugKeys.USER_FIELD_1_ENABLED] ?: false,
            value1 = debugManager[DebugKeys.USER_FIELD_1_VALUE],
            enabled2 = debugManager[DebugKeys.USER_FIELD_2_ENABLED] ?: false,
            value2 = debugManager[DebugKeys.USER_FIELD_2_VALUE],
            enabled3 = debugManager[DebugKeys.USER_FIELD_3_ENABLED] ?: false,
            value3 = debugManager[DebugKeys.USER_FIELD_3_VALUE],
            enabled4 = debugManager[DebugKeys.USER_FIELD_4_ENABLED] ?: false,
            value4 = debugManager[DebugKeys.USER_FIELD_4_VALUE],
            listener = object : UserDataDialog.Listener {
                override fun onCancel(dialog: BottomSheetDialogFragment) {
                    dialog.dismiss()
                }

                override fun onSave(
                    dialog: BottomSheetDialogFragment,
                    enabled1: Boolean,
                    value1: String?,
                    enabled2: Boolean,
                    value2: String?,
                    enabled3: Boolean,
                    value3: String?,
                    enabled4: Boolean,
                    value4: String?,
                ) {
                    // Each value is dispatched together with its flag even when the flag is false,
                    // so disabling a field still passes its text along.
                    debugManager.dispatch(DebugChange.UserField1Changed(enabled1, value1))
                    debugManager.dispatch(DebugChange.UserField2Changed(enabled2, value2))
                    debugManager.dispatch(DebugChange.UserField3Changed(enabled3, value3))
                    debugManager.dispatch(DebugChange.UserField4Changed(enabled4, value4))
                    dialog.dismiss()
                }
            }
        )
        dialog.setOnDismissed { binding.recyclerView.adapter?.notifyDataSetChanged() }
        dialog.show(supportFragmentManager, dialogTag)
    }

    private fun showLocalDataDialog() {
        // Reads no stored values; the dialog gets a fresh LocalDataActions. The dismiss refresh
        // still runs, although this row's count is fixed at 0.
        val dialog = LocalDataDialog.newInstance(actions = LocalDataActions())
        dialog.setOnDismissed { binding.recyclerView.adapter?.notifyDataSetChanged() }
        dialog.show(supportFragmentManager, dialogTag)
    }

    /**
     * Each list is passed as stored and may be null.
     */
    private fun showNetworkFieldsDialog() {
        val dialog = NetworkFieldsDialog.newInstance(
            fields1 = debugManager[DebugKeys.NETWORK_FIELDS_1],
            fields2 = debugManager[DebugKeys.NETWORK_FIELDS_2],
            fields3 = debugManager[DebugKeys.NETWORK_FIELDS_3],
            listener = object : NetworkFieldsDialog.Listener {
                override fun onCancel(dialog: BottomSheetDialogFragment) {
                    dialog.dismiss()
                }

                override fun onSave(
                    dialog: BottomSheetDialogFragment,
                    fields1: List<DebugField>?,
                    fields2: List<DebugField>?,
                    fields3: List<DebugField>?
                ) {
                    // Three dispatches in order; a null list from the dialog is passed on
                    // unchanged.
                    debugManager.dispatch(DebugChange.NetworkFields1Changed(fields1))
                    debugManager.dispatch(DebugChange.NetworkFields2Changed(fields2))
                    debugManager.dispatch(DebugChange.NetworkFields3Changed(fields3))
                    dialog.dismiss()
                }
            }
        )
        dialog.setOnDismissed { binding.recyclerView.adapter?.notifyDataSetChanged() }
        dialog.show(supportFragmentManager, dialogTag)
    }

    /**
     * The overrides are positional and the listener is named; the stored list may be null.
     */
    private fun showRemoteConfigDialog() {
        val dialog = RemoteConfigDialog.newInstance(
            debugManager[DebugKeys.REMOTE_CONFIG_OVERRIDES],
            listener = object : RemoteConfigDialog.Listener {
                override fun onCancel(dialog: BottomSheetDialogFragment) {
                    dialog.dismiss()
                }

                override fun onSave(dialog: BottomSheetDialogFragment, fields: List<DebugField>?) {
                    debugManager.dispatch(DebugChange.RemoteConfigChanged(fields))
                    dialog.dismiss()
                }
            }
        )
        dialog.setOnDismissed { binding.recyclerView.adapter?.notifyDataSetChanged() }
        dialog.show(supportFragmentManager, dialogTag)
    }

    /**
     * No listener and no dismiss callback: the dialog saves nothing here, and its row's count is
     * fixed at 0, so there is nothing to refresh.
     */
    private fun showIdentifiersDialog() {
        IdentifiersDialog.newInstance().show(supportFragmentManager, dialogTag)
    }

    private fun showLocationDialog() {
        // The stored location is split into two coordinates for the form; when none is stored,
        // both are null.
        val location = debugManager[DebugKeys.LOCATION]
        // The delay is shown only when positive, otherwise null. The caching toggle shows as on
        // only when the caching-disabled flag is exactly false.
        val dialog = LocationDialog.newInstance(
            latitude = location?.latitude,
            longitude = location?.longitude,
            active = debugManager[DebugKeys.LOCATION_ACTIVE] ?: false,
            locationDelay = debugManager[DebugKeys.LOCATION_DELAY].let { if (it != null && it > 0) it else null },
            locationCachingEnabled = debugManager[DebugKeys.LOCATION_CACHING_DISABLED] == false,
            listener = object : LocationDialog.Listener {
                override fun onCancel(dialog: BottomSheetDialogFragment) {
                    dialog.dismiss()
                }

                override fun onSave(
                    dialog: BottomSheetDialogFragment,
                    latitude: Double?,
                    longitude: Double?,
                    active: Boolean,
                    locationDelay: Long?,
                    disableLocationCaching: Boolean?,
                ) {
                    // Both coordinates are needed. If only one is entered it is dropped and the
                    // location becomes null.
                    val location = if (latitude != null && longitude != null) {
                        Location("").apply { this.latitude = latitude; this.longitude = longitude }
                    } else {
                        null
                    }
                    // Spoofing cannot stay active without coordinates
                    debugManager.dispatch(DebugChange.LocationChanged(if (location == null) false else active, location))
                    // An empty delay field is saved as 0L, which the location counter treats as no
                    // delay.
                    debugManager.dispatch(DebugChange.LocationDelayChanged(locationDelay ?: 0L))
                    // Unlike the server dialog, a null answer here defaults to not disabled: null
                    // gives true, true gives false, false gives true.
                    debugManager.dispatch(DebugChange.LocationCachingChanged(!(disableLocationCaching ?: false)))
                    dialog.dismiss()
                }
            }
        )
        dialog.setOnDismissed { binding.recyclerView.adapter?.notifyDataSetChanged() }
        dialog.show(supportFragmentManager, dialogTag)
    }

    private fun showLoggingDialog() {
        // Both logging flags default to false; this row's count is fixed at 0 whatever they hold.
        val dialog = LoggingDialog.newInstance(
            requestsEnabled = debugManager[DebugKeys.LOGGING_REQUESTS_ENABLED] ?: false,
            analyticsEnabled = debugManager[DebugKeys.LOGGING_ANALYTICS_ENABLED] ?: false,
            listener = object : LoggingDialog.Listener {
                override fun onCancel(dialog: BottomSheetDialogFragment) {
                    dialog.dismiss()
                }

                override fun onSave(dialog: BottomSheetDialogFragment, requestsEnabled: Boolean, analyticsEnabled: Boolean) {
                    debugManager.dispatch(DebugChange.LoggingRequestsChanged(requestsEnabled))
                    debugManager.dispatch(DebugChange.LoggingAnalyticsChanged(analyticsEnabled))
                    dialog.dismiss()
                }
            }
        )
        dialog.setOnDismissed { binding.recyclerView.adapter?.notifyDataSetChanged() }
        dialog.show(supportFragmentManager, dialogTag)
    }

    /**
     * All six values are passed as stored; the four integers may be null or the -1 sentinel that
     * the counter ignores.
     */
    private fun showMapDialog() {
        val dialog = MapDialog.newInstance(
            tileUrl = debugManager[DebugKeys.TILE_URL],
            minZoom = debugManager[DebugKeys.TILE_MIN_ZOOM],
            maxZoom = debugManager[DebugKeys.TILE_MAX_ZOOM],
            maxRenderingZoom = debugManager[DebugKeys.TILE_MAX_RENDERING_ZOOM],
            tileSize = debugManager[DebugKeys.TILE_SIZE],
            styleUrl = debugManager[DebugKeys.STYLE_URL],
            listener = object : MapDialog.Listener {
                override fun onCancel(dialog: BottomSheetDialogFragment) {
                    dialog.dismiss()
                }

                override fun onSave(
                    dialog: BottomSheetDialogFragment,
                    tileUrl: String?,
                    minZoom: Int?,
                    maxZoom: Int?,
                    maxRenderingZoom: Int?,
                    tileSize: Int?,
                    styleUrl: String?
                ) {
                    // Compares against the stored style URL before StyleUrlChanged is dispatched
                    // below, so the warning reflects the value held before this save. A null
                    // versus a blank URL also counts as a difference.
                    if (debugManager[DebugKeys.STYLE_URL] != styleUrl) {
                        ToastUtils.showToast(this@DebugActivity, "Для применения стилей карты требуется перезапуск приложения!", true)
                    }
                    debugManager.dispatch(DebugChange.TileUrlChanged(tileUrl))
                    // The three zoom values travel in one change, while tile size and style go
                    // separately.
                    debugManager.dispatch(DebugChange.TileZoomChanged(minZoom, maxZoom, maxRenderingZoom))
                    debugManager.dispatch(DebugChange.TileSizeChanged(tileSize))
                    debugManager.dispatch(DebugChange.StyleUrlChanged(styleUrl))
                    dialog.dismiss()
                }
            }
        )
        dialog.setOnDismissed { binding.recyclerView.adapter?.notifyDataSetChanged() }
        dialog.show(supportFragmentManager, dialogTag)
    }

    /**
     * The dialog shows VoIP as enabled unless the disabled flag is exactly true, so a missing flag
     * shows as enabled.
     */
    fun showVoipDialog() {
        val dialog = VoipDialog.newInstance(
            enabled = debugManager[DebugKeys.VOIP_DISABLED] != true,
            listener = object : VoipDialog.Listener {
                override fun onCancel(dialog: BottomSheetDialogFragment) {
                    dialog.dismiss()
                }

                override fun onSave(dialog: BottomSheetDialogFragment, enabled: Boolean) {
                    // The dialog's enabled answer is inverted back into the stored disabled flag.
                    debugManager.dispatch(DebugChange.VoipDisabledChanged(!enabled))
                    dialog.dismiss()
                }
            }
        )
        dialog.setOnDismissed { binding.recyclerView.adapter?.notifyDataSetChanged() }
        dialog.show(supportFragmentManager, dialogTag)
    }

    /**
     * Returns 1 only when VoIP is explicitly disabled; null and false both give 0.
     */
    fun countVoipSettings(): Int {
        return if (debugManager[DebugKeys.VOIP_DISABLED] == true) 1 else 0
    }

    companion object {
        /**
         * Can be called from any Context, including one that is not an activity.
         */
        fun start(context: Context) {
            val intent = Intent(context, DebugActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK is required when the context is not an activity.
            // FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the top of the task instead
            // of stacking a second one.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
        }
    }
}
