package model

/** A trip of the user. */
interface Trip {

    val id: Long
}
