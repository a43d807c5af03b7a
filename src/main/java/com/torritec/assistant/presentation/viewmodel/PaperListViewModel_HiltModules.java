/*
 * Ties PaperListViewModel into Hilt's view model lookup by using its fully qualified class name as
 * the key in two places.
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
 * <li>{@link com.torritec.assistant.presentation.viewmodel.PaperListViewModel}</li>
 * </ul>
 */
public final class PaperListViewModel_HiltModules {
  private PaperListViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.torritec.assistant.presentation.viewmodel.PaperListViewModel")
    public abstract ViewModel binds(PaperListViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.torritec.assistant.presentation.viewmodel.PaperListViewModel";
    }
  }
}
