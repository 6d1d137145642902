/*
 * Injects a LoginSecondFragment when it attaches and wraps its context and layout inflater with
 * Hilt's FragmentComponentManager. Both onAttach overloads run ensureComponentContext and then
 * inject. ensureComponentContext creates the wrapper once and records whether the context fix is
 * disabled. inject casts this to a GeneratedComponentManager and uses its component as
 * LoginSecondFragmentEntryPoint. The injected flag keeps that to one injection per instance.
 */
package com.priravik.priravik.feature.login;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import base.InjectableFragment;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class LoginSecondFragmentBase extends InjectableFragment {
  /**
   * Stays true for the instance's life, so neither onAttach overload injects twice, even across
   * re-attach.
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
    // Cloned inflater carries the fragment-wrapped context to every view it inflates.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  private ContextWrapper componentContext;

  private boolean disableGetContextFix;

  @Override
  public Context getContext() {
    // Null from the parent means detached. Unless a previous wrap found the fix disabled, the
    // caller gets null rather than a stale wrapper.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    ensureComponentContext();
    return componentContext;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedContext = componentContext;
    // Holds when nothing has been wrapped or the wrapper's activity matches the one attaching; a
    // different activity fails the check.
    Preconditions.checkState(
        wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments"
            + " should not be retained.");
    ensureComponentContext();
    inject();
  }

  private void ensureComponentContext() {
    if (componentContext == null) {
      // Built once from the parent context; later attaches reuse this wrapper and the flag read
      // alongside it.
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  protected void inject() {
    if (!injected) {
      injected = true;
      ((LoginSecondFragmentEntryPoint) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this))
                  .generatedComponent())
          .injectLoginSecondFragment(((LoginSecondFragment) UnsafeCasts.unsafeCast(this)));
    }
  }
}
