/*
 * Registers LocationAlarmViewModel for Hilt's view model lookup. BindsModule adds the instance to
 * a map under its class name, and KeyModule adds that name to the key set.
 */
package com.torritec.assistant.presentation.screens;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class LocationAlarmViewModel_HiltModules {
  private LocationAlarmViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This key and the string from KeyModule.provide must stay identical for the entry to be
     * found.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.torritec.assistant.presentation.screens.LocationAlarmViewModel")
    public abstract ViewModel binds(LocationAlarmViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.torritec.assistant.presentation.screens.LocationAlarmViewModel";
    }
  }
}
