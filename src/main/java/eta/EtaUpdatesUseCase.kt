package eta

import com.priravik.priravik.struct.status.Status

import kotlinx.coroutines.flow.Flow

/** Live status updates of a trip (new ETA, state...). */
interface EtaUpdatesUseCase {

    fun observe(tripId: Long): Flow<Status>
}
