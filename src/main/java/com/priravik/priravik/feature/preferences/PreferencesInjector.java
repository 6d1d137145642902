/*
 * Sets a PreferencesActivity's navigator field directly, so that field must be reachable from this
 * package.
 */
package com.priravik.priravik.feature.preferences;

import navigation.PreferencesNavigator;

public final class PreferencesInjector {
  public static void injectNavigator(PreferencesActivity instance, PreferencesNavigator navigator) {
    instance.navigator = navigator;
  }
}
