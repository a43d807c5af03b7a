package com.torritec.assistant.presentation.screens;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Holds no state, so one shared instance serves every caller.
 */
public final class CreateScreenViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static CreateScreenViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws at once if the module ever returns null.
    return Preconditions.checkNotNullFromProvides(CreateScreenViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final CreateScreenViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CreateScreenViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
