/*
 * Models each edit the debug screen can save as a small object that writes its settings into a
 * DebugManager.Editor. DebugManager.dispatch opens one editor, calls applyTo once and applies, so
 * all keys a change writes land in one commit, and a null value removes its key. Switches phrased
 * as enabled are stored inverted under the disable-style keys, and each flag-plus-value pair is
 * written together.
 */
package debugmanager

import android.location.Location

import com.priravik.feature.debugmanager.api.DebugField

/** A change the debug screen saves; each one sets its keys in [DebugManager]. */
sealed class DebugChange {

    /**
     * Writes this change's keys into editor; internal, so changes are applied only from inside the
     * module, through DebugManager.dispatch.
     */
    internal abstract fun applyTo(editor: DebugManager.Editor)

    /**
     * Writes the url and its switch together; a null url removes the stored server url while the
     * enabled flag is still written.
     */
    class ServerUrlChanged(private val url: String?, private val enabled: Boolean) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            editor[DebugKeys.SERVER_URL] = url
            editor[DebugKeys.SERVER_CHANGE_ENABLED] = enabled
        }
    }

    /**
     * Stores the delay as given; storing 0 reads back the same as leaving the key unset, since
     * REQUEST_DELAY defaults to 0.
     */
    class RequestDelayChanged(private val delay: Long) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            editor[DebugKeys.REQUEST_DELAY] = delay
        }
    }

    class SocketsEnabledChanged(private val enabled: Boolean) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            // Inverted: sockets enabled true stores disable_sockets false, matching that key's
            // default of false.
            editor[DebugKeys.DISABLE_SOCKETS] = !enabled
        }
    }

    class HttpCacheEnabledChanged(private val enabled: Boolean) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            // Inverted like sockets: enabled false stores disable_http_cache true.
            editor[DebugKeys.DISABLE_HTTP_CACHE] = !enabled
        }
    }

    class PingForDevHostsChanged(private val enabled: Boolean) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            editor[DebugKeys.PING_FOR_DEV_HOSTS] = enabled
        }
    }

    /**
     * Each numbered list is saved as Gson JSON under its own key; a null list removes the key so
     * get returns null, while an empty list is stored as an empty JSON array.
     */
    class NetworkFields1Changed(private val fields: List<DebugField>?) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            editor[DebugKeys.NETWORK_FIELDS_1] = fields
        }
    }

    class NetworkFields2Changed(private val fields: List<DebugField>?) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            editor[DebugKeys.NETWORK_FIELDS_2] = fields
        }
    }

    class NetworkFields3Changed(private val fields: List<DebugField>?) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            editor[DebugKeys.NETWORK_FIELDS_3] = fields
        }
    }

    class UserField1Changed(private val enabled: Boolean, private val value: String?) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            // Flag and value are written together; a null value removes only the value key and
            // leaves the flag stored.
            editor[DebugKeys.USER_FIELD_1_ENABLED] = enabled
            editor[DebugKeys.USER_FIELD_1_VALUE] = value
        }
    }

    class UserField2Changed(private val enabled: Boolean, private val value: String?) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            editor[DebugKeys.USER_FIELD_2_ENABLED] = enabled
            editor[DebugKeys.USER_FIELD_2_VALUE] = value
        }
    }

    class UserField3Changed(private val enabled: Boolean, private val value: String?) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            editor[DebugKeys.USER_FIELD_3_ENABLED] = enabled
            editor[DebugKeys.USER_FIELD_3_VALUE] = value
        }
    }

    class UserField4Changed(private val enabled: Boolean, private val value: String?) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            editor[DebugKeys.USER_FIELD_4_ENABLED] = enabled
            editor[DebugKeys.USER_FIELD_4_VALUE] = value
        }
    }

    /**
     * A null name clears the stored name text but still writes the switch, so a switch can be on
     * with no name stored.
     */
    class VersionNameChanged(private val enabled: Boolean, private val versionName: String?) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            editor[DebugKeys.VERSION_NAME_ENABLED] = enabled
            editor[DebugKeys.VERSION_NAME] = versionName
        }
    }

    class VersionCodeChanged(private val enabled: Boolean, private val versionCode: String?) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            editor[DebugKeys.VERSION_CODE_ENABLED] = enabled
            editor[DebugKeys.VERSION_CODE] = versionCode
        }
    }

    class TileUrlChanged(private val url: String?) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            editor[DebugKeys.TILE_URL] = url
        }
    }

    /** An unset zoom is stored as -1, the value the map count treats as unset. */
    class TileZoomChanged(private val minZoom: Int?, private val maxZoom: Int?, private val maxRenderingZoom: Int?) : DebugChange() {
        /**
         * Because -1 is written instead of removing the key, the three zoom keys are all written
         * on every save; for example (null, 18, null) writes -1, 18 and -1.
         */
        override fun applyTo(editor: DebugManager.Editor) {
            editor[DebugKeys.TILE_MIN_ZOOM] = minZoom ?: -1
            editor[DebugKeys.TILE_MAX_ZOOM] = maxZoom ?: -1
            editor[DebugKeys.TILE_MAX_RENDERING_ZOOM] = maxRenderingZoom ?: -1
        }
    }

    class TileSizeChanged(private val size: Int?) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            // Same -1 rule as the zooms, so this change never removes tile_size.
            editor[DebugKeys.TILE_SIZE] = size ?: -1
        }
    }

    class StyleUrlChanged(private val url: String?) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            editor[DebugKeys.STYLE_URL] = url
        }
    }

    class LocationChanged(private val active: Boolean, private val location: Location?) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            // The location is stored as latitude and longitude text, so only those two values
            // survive; a null location removes the key while the active flag stays.
            editor[DebugKeys.LOCATION_ACTIVE] = active
            editor[DebugKeys.LOCATION] = location
        }
    }

    class LocationDelayChanged(private val delay: Long) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            editor[DebugKeys.LOCATION_DELAY] = delay
        }
    }

    class LocationCachingChanged(private val enabled: Boolean) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            // Inverted: caching enabled stores location_caching_disabled false.
            editor[DebugKeys.LOCATION_CACHING_DISABLED] = !enabled
        }
    }

    class LoggingRequestsChanged(private val enabled: Boolean) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            editor[DebugKeys.LOGGING_REQUESTS_ENABLED] = enabled
        }
    }

    class LoggingAnalyticsChanged(private val enabled: Boolean) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            editor[DebugKeys.LOGGING_ANALYTICS_ENABLED] = enabled
        }
    }

    class CacheNotificationsChanged(private val enabled: Boolean) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            editor[DebugKeys.CACHE_NOTIFICATIONS_ENABLED] = enabled
        }
    }

    class SnackDurationChanged(private val duration: Long?) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            // A null duration removes the key, and SNACK_DURATION has no default, so reading it
            // afterwards gives null.
            editor[DebugKeys.SNACK_DURATION] = duration
        }
    }

    class RefreshPeriodChanged(private val seconds: Long?) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            editor[DebugKeys.REFRESH_PERIOD_SECONDS] = seconds
        }
    }

    class DisableSplashPermissionChanged(private val disabled: Boolean) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            // Stored as given, not inverted, unlike the enabled-style changes above.
            editor[DebugKeys.DISABLE_SPLASH_PERMISSION] = disabled
        }
    }

    class RemoteConfigChanged(private val fields: List<DebugField>?) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            // Overrides are stored as one Gson JSON list under remote_config_overrides; null
            // removes them all at once.
            editor[DebugKeys.REMOTE_CONFIG_OVERRIDES] = fields
        }
    }

    class VoipDisabledChanged(private val disabled: Boolean) : DebugChange() {
        override fun applyTo(editor: DebugManager.Editor) {
            // Stored as given; VOIP_DISABLED has no default, so reading an unset key gives null,
            // not false.
            editor[DebugKeys.VOIP_DISABLED] = disabled
        }
    }
}
