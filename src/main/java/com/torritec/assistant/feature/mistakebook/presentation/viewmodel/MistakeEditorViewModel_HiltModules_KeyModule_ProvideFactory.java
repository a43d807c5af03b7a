package com.torritec.assistant.feature.mistakebook.presentation.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Stateless factory for the key string. create() always returns the single shared instance, and
 * provide() throws if the key method ever yields null.
 */
public final class MistakeEditorViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static MistakeEditorViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(MistakeEditorViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final MistakeEditorViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MistakeEditorViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
