package la

import com.priravik.priravik.struct.DeliveryInfo
import com.priravik.priravik.struct.Option

/** What the user confirms before a payment or a favorite: the trip's texts, options and delivery. */
data class OfferState(
    val isCheckSelected: Boolean?,
    val message: String?,
    val comment: String?,
    val options: ArrayList<Option>?,
    val deliveryInfo: DeliveryInfo?
)
