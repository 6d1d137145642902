package debugmanager

/**
 * A typed debug setting: stored as text under [name], written by [encode] and read back by
 * [decode]; [default] is its value while nothing is stored.
 */
class DebugKey<T>(
    val name: String,
    val encode: (T) -> String,
    val decode: (String) -> T,
    val default: T? = null
)
