/*
 * Base for a fragment that owns its own Hilt FragmentComponentManager and is therefore its own
 * GeneratedComponentManager. Either onAttach overload wraps the host context once and calls
 * inject, which reads generatedComponent(), casts it to KasproHiltFragmentEntryPoint and injects
 * the KasproHiltFragment subclass. The component manager is created lazily under a lock, and
 * generatedComponent and inject share it. getContext, the layout inflater and the default
 * ViewModel factory each route through Hilt helpers bound to this fragment.
 */
package com.priravik.priravik.feature.kaspro;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import base.BaseFragment;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class KasproHiltFragmentBase extends BaseFragment
    implements GeneratedComponentManager<Object> {
  /**
   * Created once on the first attach or getContext call that finds it null, then kept for the
   * instance's life.
   */
  private ContextWrapper componentContext;

  /**
   * Read from the parent context at the moment the wrapper is made and never refreshed; it decides
   * whether getContext still returns the wrapper after detach.
   */
  private boolean disableGetContextFix;

  /**
   * Volatile, so a manager published by one thread is fully visible to another thread that reads
   * it outside the lock in getComponentManager.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentLock = new Object();

  /**
   * Set before the injection call and never cleared, so the two onAttach overloads and any later
   * re-attach inject only once per instance.
   */
  private boolean injected = false;

  @Override
  public Context getContext() {
    if (super.getContext() == null && !disableGetContextFix) {
      // Detached and fix not disabled: report no context. The flag starts false, so before any
      // wrap this branch also gives null.
      return null;
    }
    ensureComponentContext();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hands the parent's default factory, together with this fragment, to Hilt's
    // DefaultViewModelFactories and returns the factory that helper builds.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureComponentContext();
    inject();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedContext = componentContext;
    // Passes when no wrapper exists yet or when the wrapper's activity is the one attaching now; a
    // fragment kept across activities fails here.
    Preconditions.checkState(
        wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments"
            + " should not be retained.");
    ensureComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated through the clone see the fragment-wrapped context instead of the parent's.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  private void ensureComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  public final FragmentComponentManager getComponentManager() {
    // Double-checked locking: the unlocked read skips the lock once a manager exists. The second
    // read under the lock keeps two threads that both saw null from creating two managers.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Subclasses may override this to supply another manager; getComponentManager calls it at most
   * once per instance.
   */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  protected void inject() {
    if (!injected) {
      // The flag is set before the call. The cast on generatedComponent() must match the entry point
      // type of the component it returns.
      injected = true;
      ((KasproHiltFragmentEntryPoint) generatedComponent()).injectKasproHiltFragment(((KasproHiltFragment) UnsafeCasts.unsafeCast(this)));
    }
  }
}
