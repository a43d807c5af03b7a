/*
 * Registers MistakeHomeViewModel for Hilt view model lookup. BindsModule maps the class's fully
 * qualified name to a ViewModel binding through @IntoMap with a @StringKey, and KeyModule
 * contributes the same name to the key set. The two strings have to match character for character,
 * or a lookup by key would miss the binding.
 */
package com.torritec.assistant.feature.mistakebook.presentation.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class MistakeHomeViewModel_HiltModules {
  private MistakeHomeViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeHomeViewModel")
    public abstract ViewModel binds(MistakeHomeViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeHomeViewModel";
    }
  }
}
