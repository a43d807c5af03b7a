package com.torritec.assistant.presentation.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PaperListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  /**
   * Stateless, so one shared instance is enough. The holder class defers creating it until first
   * use.
   */
  public static PaperListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // A null from provide() makes checkNotNullFromProvides throw here, so a null key never reaches
    // the set.
    return Preconditions.checkNotNullFromProvides(PaperListViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final PaperListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PaperListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
