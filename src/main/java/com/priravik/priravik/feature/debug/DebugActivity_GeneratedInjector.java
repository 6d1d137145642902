package com.priravik.priravik.feature.debug;

/** The activity component's entry point that fills DebugActivity's injected fields. */
public interface DebugActivity_GeneratedInjector {
  void injectDebugActivity(DebugActivity debugActivity);
}
