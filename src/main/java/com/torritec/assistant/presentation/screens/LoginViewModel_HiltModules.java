/*
 * Registers LoginViewModel for Hilt view model lookup. BindsModule maps its class name to the
 * instance, and KeyModule adds the name to the key set.
 */
package com.torritec.assistant.presentation.screens;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class LoginViewModel_HiltModules {
  private LoginViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Keep this key identical to the string KeyModule.provide returns.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.torritec.assistant.presentation.screens.LoginViewModel")
    public abstract ViewModel binds(LoginViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Returns the same class name used as the map key above.
     */
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.torritec.assistant.presentation.screens.LoginViewModel";
    }
  }
}
