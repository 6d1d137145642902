package com.priravik.priravik.feature.loader;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.priravik.priravik.feature.core.BaseActivity;

import dagger.hilt.android.internal.managers.a_2;

import fe.c_2;
import fe.e_2;

public abstract class LoaderActivityBase extends BaseActivity
    implements c_2 {
  /**
   * Volatile, so a manager built under the lock is seen fully built by threads that skip the lock.
   */
  private volatile a_2 componentManager;

  private final Object componentLock = new Object();

  private boolean injected = false;

  LoaderActivityBase() {
    super();
    // Injection waits for the context-available callback, because the activity has no base context
    // while it is being constructed.
    registerContextListener();
  }

  private void registerContextListener() {
    addOnContextAvailableListener(new b.b_2() {
      @Override
      public void a(Context context) {
        inject();
      }
    });
  }

  protected a_2 createComponentManager() {
    return new a_2(this);
  }

  public final a_2 getComponentManager() {
    // Double-checked locking builds the manager at most once. After that, calls take no lock.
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
      // The flag is set before the call, so a repeated callback cannot inject twice.
      injected = true;
      ((LoaderActivityEntryPoint) p()).injectLoaderActivity(((LoaderActivity) e_2.a(this)));
    }
  }

  @Override
  public final Object p() {
    return getComponentManager().p();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return ce.a_2.a(this, super.getDefaultViewModelProviderFactory());
  }
}
