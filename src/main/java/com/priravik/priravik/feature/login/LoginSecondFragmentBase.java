package com.priravik.priravik.feature.login;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import base.InjectableFragment;

import dagger.hilt.android.internal.managers.g_2;

import fe.c_2;
import fe.d_2;
import fe.e_2;

public abstract class LoginSecondFragmentBase extends InjectableFragment {
  /**
   * Both onAttach overloads call inject(), and the injected flag turns every call after the first
   * into a no-op.
   */
  private boolean injected = false;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(g_2.c(inflater, this));
  }

  private ContextWrapper componentContext;

  /**
   * Set together with componentContext and never reset. If it was true, getContext() keeps
   * returning the wrapper after the fragment detaches.
   */
  private boolean hasBaseContext;

  @Override
  public Context getContext() {
    if (super.getContext() == null && !hasBaseContext) {
      return null;
    }
    ensureComponentContext();
    return componentContext;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A wrapper left from an earlier attach must wrap this same activity. It is read before
    // ensureComponentContext(), which would otherwise fill the field first.
    ContextWrapper wrappedContext = componentContext;
    d_2.d(
        wrappedContext == null || g_2.d(wrappedContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments"
            + " should not be retained.");
    ensureComponentContext();
    inject();
  }

  private void ensureComponentContext() {
    if (componentContext == null) {
      componentContext = g_2.b(super.getContext(), this);
      hasBaseContext = zd.a_2.a(super.getContext());
    }
  }

  @Override
  protected void inject() {
    if (!injected) {
      injected = true;
      ((LoginSecondFragmentEntryPoint) ((c_2) e_2.a(this))
                  .p())
          .injectLoginSecondFragment(((LoginSecondFragment) e_2.a(this)));
    }
  }
}
