/*
 * An empty OrderNotificationAnalytics interface; its implementation takes an Analytics,
 * AppPreferences and a NotificationAnalytics.
 */
package analytics

import metrics.Analytics

import prefs.AppPreferences

interface OrderNotificationAnalytics

class OrderNotificationAnalyticsImpl(
    private val analytics: Analytics,
    private val prefs: AppPreferences,
    private val notificationAnalytics: NotificationAnalytics
) : OrderNotificationAnalytics
