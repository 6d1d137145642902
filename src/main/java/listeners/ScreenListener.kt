package listeners

/** Receives a screen's events. */
interface ScreenListener
