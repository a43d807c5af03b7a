/*
 * Registers PaperDetailViewModel with Hilt's view model lookup through two modules that share one
 * key, the class's fully qualified name.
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
 * <li>{@link com.torritec.assistant.presentation.viewmodel.PaperDetailViewModel}</li>
 * </ul>
 */
public final class PaperDetailViewModel_HiltModules {
  private PaperDetailViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.torritec.assistant.presentation.viewmodel.PaperDetailViewModel")
    public abstract ViewModel binds(PaperDetailViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds the same name to the key set, and it must match the map key string exactly, so moving
     * or renaming the class needs both strings changed with it.
     */
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.torritec.assistant.presentation.viewmodel.PaperDetailViewModel";
    }
  }
}
