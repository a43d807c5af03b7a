/*
 * Registers HistoryViewModel for Hilt view model lookup. BindsModule maps the class name to the
 * bound instance, and KeyModule contributes that same name to the key set.
 */
package com.torritec.assistant.presentation.screens;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class HistoryViewModel_HiltModules {
  private HistoryViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Must carry the same string as KeyModule.provide, or the map entry and key set disagree.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.torritec.assistant.presentation.screens.HistoryViewModel")
    public abstract ViewModel binds(HistoryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.torritec.assistant.presentation.screens.HistoryViewModel";
    }
  }
}
