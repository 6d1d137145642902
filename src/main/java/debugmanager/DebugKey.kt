package debugmanager

/**
 * A typed debug setting: stored as text under [name], written by [encode] and read back by
 * [decode].
 */
class DebugKey<T>(
    val name: String,
    val encode: (T) -> String,
    val decode: (String) -> T
)
