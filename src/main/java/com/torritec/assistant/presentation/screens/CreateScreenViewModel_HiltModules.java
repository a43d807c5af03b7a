/*
 * Registers CreateScreenViewModel with Hilt's view model lookup. BindsModule puts the instance
 * into a map keyed by the class name, and KeyModule adds the same name to the key set.
 */
package com.torritec.assistant.presentation.screens;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class CreateScreenViewModel_HiltModules {
  private CreateScreenViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The key must equal the string returned by KeyModule.provide so the map entry and the key set
     * agree.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.torritec.assistant.presentation.screens.CreateScreenViewModel")
    public abstract ViewModel binds(CreateScreenViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.torritec.assistant.presentation.screens.CreateScreenViewModel";
    }
  }
}
