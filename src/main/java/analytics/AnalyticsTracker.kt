package analytics

/** Tracks the analytics events of the screens that it is injected into. */
class AnalyticsTracker
