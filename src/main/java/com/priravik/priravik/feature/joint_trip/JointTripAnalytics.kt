/*
 * An empty analytics interface plus an implementation that only holds an Analytics.
 */
package com.priravik.priravik.feature.joint_trip

import metrics.Analytics

interface JointTripAnalytics

class JointTripAnalyticsImpl(private val analytics: Analytics) : JointTripAnalytics
