package search

/** Ways to speed up a driver search; code is what the backend takes. */
enum class SpeedUpMode(val code: String) {
    RAISE_PRICE("raise_price"),
    OTHER_TARIFFS("other_tariffs")
}
