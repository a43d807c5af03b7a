package com.torritec.assistant.presentation.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PaperDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  /**
   * The factory holds no state, so one instance is shared, built lazily on first use through the
   * holder class.
   */
  public static PaperDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if provide() returns null, so a null key fails here rather
    // than inside the set.
    return Preconditions.checkNotNullFromProvides(PaperDetailViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final PaperDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PaperDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
