package com.priravik.priravik.feature.permission;

import com.priravik.tools.remoteconfig.RemoteConfigManager;

import analytics.AnalyticsTracker;

import navigation.PermissionsWizardNavigator;

/**
 * Each method assigns one field straight onto the activity. A repeated call overwrites the earlier
 * value, and null is not checked.
 */
public final class PermissionsWizardInjector {
  public static void injectNavigator(PermissionsWizardActivity instance, PermissionsWizardNavigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectAnalyticsTracker(PermissionsWizardActivity instance, AnalyticsTracker analyticsTracker) {
    instance.analyticsTracker = analyticsTracker;
  }

  public static void injectRemoteConfigManager(PermissionsWizardActivity instance,
      RemoteConfigManager remoteConfigManager) {
    instance.remoteConfigManager = remoteConfigManager;
  }
}
