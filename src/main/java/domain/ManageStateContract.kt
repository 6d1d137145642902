package domain

/** Screens that manage a trip's state. */
interface ManageStateContract
