package address

import android.os.SystemClock

import interactor.TripsInteractorImpl

import repository.TripRepositoryImpl

/** The app's [AddressRepository], from the kept trip and when its status came. */
class AddressRepositoryImpl(
    private val tripRepository: TripRepositoryImpl,
    private val tripsInteractor: TripsInteractorImpl
) : AddressRepository {

    override suspend fun invoke(tripId: Long): Pair<Double, Float> {
        val since = tripRepository.getStatusTime(tripId)?.let { SystemClock.elapsedRealtime() - it } ?: 0L
        return since / 20000.0 to (tripsInteractor.kept(tripId)?.remainingDistance ?: 0f)
    }
}
