/*
 * Makes PracticeViewModel reachable through Hilt's view model lookup, keyed by its fully qualified
 * class name.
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
 * <li>{@link com.torritec.assistant.presentation.viewmodel.PracticeViewModel}</li>
 * </ul>
 */
public final class PracticeViewModel_HiltModules {
  private PracticeViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.torritec.assistant.presentation.viewmodel.PracticeViewModel")
    public abstract ViewModel binds(PracticeViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds the same name to the key set. The two strings must stay identical and equal the class
     * name, so a package move or rename needs both updated.
     */
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.torritec.assistant.presentation.viewmodel.PracticeViewModel";
    }
  }
}
