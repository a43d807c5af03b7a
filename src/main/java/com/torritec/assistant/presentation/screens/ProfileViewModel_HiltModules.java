/*
 * Registers ProfileViewModel for Hilt's view model lookup. BindsModule maps the class name to the
 * bound instance, and KeyModule supplies the same name to the key set.
 */
package com.torritec.assistant.presentation.screens;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ProfileViewModel_HiltModules {
  private ProfileViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The string key must match KeyModule.provide exactly, since both refer to one view model.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.torritec.assistant.presentation.screens.ProfileViewModel")
    public abstract ViewModel binds(ProfileViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.torritec.assistant.presentation.screens.ProfileViewModel";
    }
  }
}
