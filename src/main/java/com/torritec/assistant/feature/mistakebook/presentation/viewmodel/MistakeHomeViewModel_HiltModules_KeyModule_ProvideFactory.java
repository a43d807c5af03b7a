package com.torritec.assistant.feature.mistakebook.presentation.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Holds one shared instance returned by every create(). provide() throws if the key method returns
 * null.
 */
public final class MistakeHomeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static MistakeHomeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(MistakeHomeViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final MistakeHomeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MistakeHomeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
