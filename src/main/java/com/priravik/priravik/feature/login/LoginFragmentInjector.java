/*
 * Static setters that store a LoginScreenService and a SharedLoginService into the matching fields
 * of a LoginFragment. Each call assigns the argument as given, replacing any earlier value.
 */
package com.priravik.priravik.feature.login;

import services.LoginScreenService;
import services.SharedLoginService;

public final class LoginFragmentInjector {
  public static void injectLoginScreenService(LoginFragment instance, LoginScreenService loginScreenService) {
    instance.loginScreenService = loginScreenService;
  }

  public static void injectSharedLoginService(LoginFragment instance, SharedLoginService sharedLoginService) {
    instance.sharedLoginService = sharedLoginService;
  }
}
