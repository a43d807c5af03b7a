package com.torritec.assistant.feature.mistakebook.presentation.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * create() returns one shared, stateless instance. provide() throws if the key method returns
 * null.
 */
public final class MistakeSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static MistakeSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(MistakeSettingsViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final MistakeSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MistakeSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
