package com.torritec.assistant.presentation.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PracticeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  /**
   * Holds no state, so one instance is shared. It is created lazily through the holder class.
   */
  public static PracticeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws when provide() returns null, so a null key fails at this
    // point.
    return Preconditions.checkNotNullFromProvides(PracticeViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final PracticeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PracticeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
