/*
 * An empty analytics interface plus an implementation that only holds an Analytics.
 */
package com.priravik.priravik.feature.joint_trip

import metrics.Analytics

interface CommunityAnalytics

class CommunityAnalyticsImpl(private val analytics: Analytics) : CommunityAnalytics
