package la

import com.priravik.priravik.struct.City

import kotlinx.coroutines.Job

/** The city the app works in. */
interface CitiesInteractor {

    fun getCurrentState(): State

    /** Starts switching to the city with this id; the job ends when it is done (null: nothing to do). */
    fun selectCityById(cityId: Long?): Job?

    fun selectCity(city: City?): Job?

    data class State(val city: City?)
}
