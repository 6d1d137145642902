package cd

/** Callbacks of a screen. */
interface ScreenCallbacks
