/*
 * Writes the given PremiumNavigator into a PremiumDetailsActivity's navigator field, which must be
 * visible from this package.
 */
package com.priravik.priravik.feature.premium;

import navigation.PremiumNavigator;

public final class PremiumDetailsInjector {
  public static void injectNavigator(PremiumDetailsActivity instance, PremiumNavigator premiumNavigator) {
    instance.navigator = premiumNavigator;
  }
}
