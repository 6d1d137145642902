package la

import com.priravik.priravik.api.TripApi
import com.priravik.priravik.struct.status.Status

import eta.EtaUpdatesUseCase

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

/** The app's live connection ([WebSocketInteractor]) and the trip updates it brings ([EtaUpdatesUseCase]). */
class WebSocketInteractorImpl(private val api: TripApi) : WebSocketInteractor, EtaUpdatesUseCase {

    private val followed = AtomicInteger()

    /** True while some trip's updates are followed. */
    override fun isConnected(): Boolean = followed.get() > 0

    override fun observe(tripId: Long): Flow<Status> = api.trip(tripId).filterNotNull()
        .onStart { followed.incrementAndGet() }
        .onCompletion { followed.decrementAndGet() }
}
