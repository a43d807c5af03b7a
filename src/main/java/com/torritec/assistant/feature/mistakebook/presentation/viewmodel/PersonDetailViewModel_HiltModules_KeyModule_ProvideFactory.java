package com.torritec.assistant.feature.mistakebook.presentation.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies KeyModule's string with no dependencies, so one lazily created instance serves every
 * caller.
 */
public final class PersonDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static PersonDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws a NullPointerException if the module ever returns null.
    return Preconditions.checkNotNullFromProvides(PersonDetailViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final PersonDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PersonDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
