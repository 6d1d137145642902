package tripstate

/** What the driver's page shows. */
class DriverPageData
