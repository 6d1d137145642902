package fd

import com.priravik.tools.remoteconfig.RemoteConfigManager

import java.util.Locale

/** Features that remote config switches on ("1", "yes" or "true", in any case). */
object FeatureFlags {

    /** Order changes go through changeOrder instead of updateOrder. */
    fun isOrderChangeEnabled(remoteConfig: RemoteConfigManager): Boolean =
        remoteConfig.getCachedString("orderChangeEnabled")?.lowercase(Locale.ROOT) in setOf("1", "yes", "true")
}
