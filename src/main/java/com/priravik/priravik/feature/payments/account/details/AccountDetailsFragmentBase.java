/*
 * Adds Dagger Hilt injection to AccountDetailsFragment. On attach it wraps the host context in a
 * component-aware ContextWrapper, rejects reattachment to a different activity, and injects once
 * through the fragment's generated component. From then on, getContext and the layout inflater
 * expose that wrapper.
 */
package com.priravik.priravik.feature.payments.account.details;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import base.BaseFragment;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import accountdetails.AccountDetailsFragment;
import accountdetails.AccountDetailsFragment_GeneratedInjector;

public abstract class AccountDetailsFragmentBase extends BaseFragment {
  /** Holds the wrapped context returned by {@link #getContext()}. */
  private ContextWrapper componentContext;

  /** Whether the fragment getContext() fix is disabled for this app. */
  private boolean disableGetContextFix;

  private boolean injected = false;

  /**
   * Creates the wrapper only on the first call and never clears it, so every later attach reuses
   * the wrapper built for the first host.
   */
  private void ensureComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  protected void inject() {
    // The cast to GeneratedComponentManager works only if the concrete fragment implements that
    // interface; otherwise it throws ClassCastException.
    if (!injected) {
      injected = true;
      ((AccountDetailsFragment_GeneratedInjector) ((GeneratedComponentManager<?>) UnsafeCasts.<Object>unsafeCast(this)).generatedComponent()).injectAccountDetailsFragment(UnsafeCasts.<AccountDetailsFragment>unsafeCast(this));
    }
  }

  @Override
  public Context getContext() {
    // Until the first attach the flag is still false, so a null host context returns null. With
    // the fix disabled, a detached fragment keeps returning its old wrapper.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }

    ensureComponentContext();

    return componentContext;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater baseInflater = super.onGetLayoutInflater(savedInstanceState);
    // Wraps the inflater itself, so views inflated through it see this fragment's component
    // context.
    return baseInflater.cloneInContext(FragmentComponentManager.createContextWrapper(baseInflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Passes on the first attach. After that it throws IllegalStateException unless the new
    // activity is the one held by the stored wrapper.
    Preconditions.checkState(
        componentContext == null
            || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureComponentContext();
    inject();
  }
}
