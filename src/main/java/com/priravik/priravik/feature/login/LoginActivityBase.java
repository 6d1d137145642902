/*
 * Injects a LoginActivity through Hilt when its context becomes available and acts as its
 * GeneratedComponentManager. The constructor registers a context listener that calls inject.
 * inject casts generatedComponent() to LoginActivityEntryPoint and injects the subclass once,
 * guarded by the injected flag. The component is held by an ActivityComponentManager created
 * lazily under a lock. The default ViewModel factory is routed through Hilt's
 * DefaultViewModelFactories.
 */
package com.priravik.priravik.feature.login;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.priravik.priravik.feature.core.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class LoginActivityBase extends BaseActivity
    implements GeneratedComponentManager<Object> {
  private volatile ActivityComponentManager componentManager;

  private final Object componentLock = new Object();

  private boolean injected = false;

  LoginActivityBase() {
    super();
    // The listener is added in the constructor, before any context exists, so inject fires on the
    // first availability callback.
    registerContextListener();
  }

  private void registerContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  public final ActivityComponentManager getComponentManager() {
    // Double-checked locking: the volatile field allows a lock-free read once the manager exists.
    // The second check inside the lock ensures only one manager is created.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    if (!injected) {
      // Setting the flag first makes later context callbacks return without injecting again.
      injected = true;
      ((LoginActivityEntryPoint) generatedComponent()).injectLoginActivity(((LoginActivity) UnsafeCasts.unsafeCast(this)));
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hands the parent's default factory and this activity to Hilt's helper, which supplies the
    // returned factory.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
