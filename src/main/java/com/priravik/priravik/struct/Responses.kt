package com.priravik.priravik.struct

/** A backend answer: whether the request succeeded and the message to show. */
open class SuccessMessageResponse(val success: Boolean, val message: String?)

/** A backend answer that carries a title besides its message. */
class SuccessDoubleMessageResponse(success: Boolean, message: String?, val title: String?) :
    SuccessMessageResponse(success, message)

/** The penalty that cancelling the trip would cost; success is false when it is unknown. */
class CancelTripPenaltyInfo(val success: Boolean)
