package ic

import com.priravik.priravik.struct.status.Status

/**
 * What the trip screen shows for a status: the status and the one before it, whether the state
 * changed (force), sharing, the driver's name, delivery, favorite, and the speed-search panel.
 */
data class TripUiState(
    val status: Status,
    val oldStatus: Status,
    val force: Boolean,
    val shareByDefault: Boolean,
    val driverName: String,
    val isDelivery: Boolean,
    val isFavorite: Boolean,
    val speedSearchPanel: Boolean
)
