/*
 * Static setters that each store one dependency into the matching field of a LoginSecondFragment:
 * three login services and a LoginSecondFragmentModel. Each call is a plain assignment, so a later
 * call replaces an earlier value and a null argument leaves the field null.
 */
package com.priravik.priravik.feature.login;

import services.PrimaryLoginService;
import services.SecondaryLoginService;
import services.SharedLoginService;

public final class LoginSecondFragmentInjector {
  public static void injectPrimaryLoginService(LoginSecondFragment instance, PrimaryLoginService primaryLoginService) {
    instance.primaryLoginService = primaryLoginService;
  }

  public static void injectSecondaryLoginService(LoginSecondFragment instance, SecondaryLoginService secondaryLoginService) {
    instance.secondaryLoginService = secondaryLoginService;
  }

  public static void injectSharedLoginService(LoginSecondFragment instance, SharedLoginService sharedLoginService) {
    instance.sharedLoginService = sharedLoginService;
  }

  public static void injectModel(LoginSecondFragment instance, LoginSecondFragmentModel model) {
    instance.model = model;
  }
}
