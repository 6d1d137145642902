package interactor

/** Cancels orders. */
interface OrderManager {

    fun cancelOrder(orderId: Long)

    /** True when the user has confirmed cancelling the order. */
    fun isCancelConfirmed(orderId: Long): Boolean
}
