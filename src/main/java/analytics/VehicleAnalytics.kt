/*
 * Pairs an empty VehicleAnalytics interface with an implementation holding one Analytics.
 */
package analytics

import metrics.Analytics

interface VehicleAnalytics

class VehicleAnalyticsImpl(private val analytics: Analytics) : VehicleAnalytics
