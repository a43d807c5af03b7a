package com.torritec.assistant.presentation.screens;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Holds no state, so one lazily created instance is shared by all callers.
 */
public final class LocationAlarmViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static LocationAlarmViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws at once if the module's method yields null.
    return Preconditions.checkNotNullFromProvides(LocationAlarmViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final LocationAlarmViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LocationAlarmViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
