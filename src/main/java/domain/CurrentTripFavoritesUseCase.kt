package domain

import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.Template
import com.priravik.priravik.struct.status.Status

/** The favorites (templates) of the current trip. */
interface CurrentTripFavoritesUseCase {

    /** The template that matches the trip, null when none does. */
    suspend fun getTemplate(status: Status): Template?

    suspend fun removeTemplates(ids: ArrayList<Long>): SuccessMessageResponse?

    suspend fun loadTemplates(force: Boolean)
}
