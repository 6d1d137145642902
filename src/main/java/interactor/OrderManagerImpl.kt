package interactor

import java.util.concurrent.ConcurrentHashMap

/** The app's [OrderManager]: cancelling an order is the user's confirmation; the trip's cancel request sends it. */
class OrderManagerImpl : OrderManager {

    private val confirmed: MutableSet<Long> = ConcurrentHashMap.newKeySet()

    override fun cancelOrder(orderId: Long) {
        confirmed += orderId
    }

    override fun isCancelConfirmed(orderId: Long): Boolean = orderId in confirmed
}
