package data

/** Orders opened by deep links. */
class OrderDeeplinkRepository
