/*
 * Registers MistakeSettingsViewModel with Hilt's view model lookup. BindsModule places the view
 * model in the ViewModel map under a @StringKey holding its fully qualified class name, and
 * KeyModule adds the same string to the key set. Both literals must stay equal to each other for
 * the entry to be found by key.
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

public final class MistakeSettingsViewModel_HiltModules {
  private MistakeSettingsViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeSettingsViewModel")
    public abstract ViewModel binds(MistakeSettingsViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeSettingsViewModel";
    }
  }
}
