package neworder

/** The order being made. */
class NewOrderController
