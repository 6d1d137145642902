/*
 * Declares each debug setting as a typed key whose value is kept as text: booleans, longs and ints
 * through their toString and String parsers, strings as they are, field lists as Gson JSON and
 * locations as a comma-joined pair. Helper builders keep each declaration to one line, and
 * DebugChange and DebugManager share these objects to write and read the same names.
 */
package debugmanager

import android.location.Location

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.priravik.feature.debugmanager.api.DebugField

/**
 * Every setting of the debug screen; debugManager[key] gives the key's type: its default, else null,
 * when unset. Delays default to 0 and zooms and tile size to -1, the values the screen reads as unset.
 */
object DebugKeys {

    /**
     * One Gson encodes and decodes the field lists, so both directions use the same settings.
     */
    private val gson = Gson()

    /**
     * Keeps the element type at runtime; decoding with a plain List class would give generic maps
     * instead of DebugField elements.
     */
    private val fieldsType = object : TypeToken<List<DebugField>>() {}.type

    /**
     * Parsing uses String.toBoolean, which is true only for "true" ignoring case, so any other
     * stored text reads as false instead of failing.
     */
    private fun bool(name: String, default: Boolean? = null) = DebugKey(name, Boolean::toString, String::toBoolean, default)

    /**
     * String.toLong throws on stored text that is not a number, so get fails for that key instead
     * of falling back to the default.
     */
    private fun long(name: String, default: Long? = null) = DebugKey(name, Long::toString, String::toLong, default)

    private fun int(name: String, default: Int? = null) = DebugKey(name, Int::toString, String::toInt, default)

    private fun string(name: String) = DebugKey(name, { it }, { it })

    private fun fields(name: String) = DebugKey<List<DebugField>>(name, gson::toJson, { gson.fromJson(it, fieldsType) })

    val SERVER_CHANGE_ENABLED = bool("server_change_enabled")
    val SERVER_URL = string("server_url")
    val REQUEST_DELAY = long("request_delay", 0L)
    val DISABLE_SOCKETS = bool("disable_sockets", false)
    val DISABLE_HTTP_CACHE = bool("disable_http_cache", false)
    val PING_FOR_DEV_HOSTS = bool("ping_for_dev_hosts")

    val NETWORK_FIELDS_1 = fields("network_fields_1")
    val NETWORK_FIELDS_2 = fields("network_fields_2")
    val NETWORK_FIELDS_3 = fields("network_fields_3")

    val USER_FIELD_1_ENABLED = bool("user_field_1_enabled")
    val USER_FIELD_1_VALUE = string("user_field_1_value")
    val USER_FIELD_2_ENABLED = bool("user_field_2_enabled")
    val USER_FIELD_2_VALUE = string("user_field_2_value")
    val USER_FIELD_3_ENABLED = bool("user_field_3_enabled")
    val USER_FIELD_3_VALUE = string("user_field_3_value")
    val USER_FIELD_4_ENABLED = bool("user_field_4_enabled")
    val USER_FIELD_4_VALUE = string("user_field_4_value")

    val VERSION_NAME_ENABLED = bool("version_name_enabled")
    val VERSION_NAME = string("version_name")
    val VERSION_CODE_ENABLED = bool("version_code_enabled")
    val VERSION_CODE = string("version_code")

    val TILE_URL = string("tile_url")
    val TILE_MIN_ZOOM = int("tile_min_zoom", -1)
    val TILE_MAX_ZOOM = int("tile_max_zoom", -1)
    val TILE_MAX_RENDERING_ZOOM = int("tile_max_rendering_zoom", -1)
    val TILE_SIZE = int("tile_size", -1)
    val STYLE_URL = string("style_url")

    /**
     * Written as latitude and longitude joined by a comma; decoding splits on the comma and parses
     * both, so "1.5,2.25" gives latitude 1.5 and longitude 2.25, and no other Location value is
     * kept.
     */
    val LOCATION = DebugKey<Location>("location", { "${it.latitude},${it.longitude}" }, {
        val (latitude, longitude) = it.split(",").map(String::toDouble)
        Location("debug").apply { this.latitude = latitude; this.longitude = longitude }
    })
    val LOCATION_ACTIVE = bool("location_active")
    val LOCATION_DELAY = long("location_delay", 0L)
    val LOCATION_CACHING_DISABLED = bool("location_caching_disabled", false)

    val LOGGING_REQUESTS_ENABLED = bool("logging_requests_enabled")
    val LOGGING_ANALYTICS_ENABLED = bool("logging_analytics_enabled")

    val CACHE_NOTIFICATIONS_ENABLED = bool("cache_notifications_enabled")

    val SNACK_DURATION = long("snack_duration")
    val REFRESH_PERIOD_SECONDS = long("refresh_period_seconds")
    val DISABLE_SPLASH_PERMISSION = bool("disable_splash_permission")

    val REMOTE_CONFIG_OVERRIDES = fields("remote_config_overrides")

    val VOIP_DISABLED = bool("voip_disabled")
}
