/*
 * Stores the given PremiumNavigator straight into a PremiumProgramFragment's navigator field.
 */
package com.priravik.priravik.feature.premium;

import navigation.PremiumNavigator;

public final class PremiumProgramInjector {
  public static void injectNavigator(PremiumProgramFragment instance, PremiumNavigator navigator) {
    instance.navigator = navigator;
  }
}
