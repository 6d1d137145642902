/*
 * An empty analytics interface plus an implementation that only holds an Analytics.
 */
package com.priravik.priravik.feature.joint_trip

import metrics.Analytics

interface JointTripOrderAnalytics

class JointTripOrderAnalyticsImpl(private val analytics: Analytics) : JointTripOrderAnalytics
