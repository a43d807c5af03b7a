package com.torritec.assistant.feature.mistakebook.presentation.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * create() always yields the one shared instance. provide() throws if the key method ever produces
 * null.
 */
public final class MistakeReviewViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static MistakeReviewViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(MistakeReviewViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final MistakeReviewViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MistakeReviewViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
