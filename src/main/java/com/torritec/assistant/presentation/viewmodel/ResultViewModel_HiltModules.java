/*
 * Registers ResultViewModel with Hilt's view model lookup through a binding module and a key
 * module that use the same name string.
 */
package com.torritec.assistant.presentation.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * This module is generated from the following processed classes:
 * <ul>
 * <li>{@link com.torritec.assistant.presentation.viewmodel.ResultViewModel}</li>
 * </ul>
 */
public final class ResultViewModel_HiltModules {
  private ResultViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.torritec.assistant.presentation.viewmodel.ResultViewModel")
    public abstract ViewModel binds(ResultViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.torritec.assistant.presentation.viewmodel.ResultViewModel";
    }
  }
}
