package com.torritec.assistant.feature.mistakebook.presentation.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Single shared instance handed out by create(). provide() throws rather than return a null key.
 */
public final class MistakePaperViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static MistakePaperViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(MistakePaperViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final MistakePaperViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MistakePaperViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
