/*
 * Registers MistakeEditorViewModel with Hilt's view model lookup. BindsModule puts the view model
 * into a map of ViewModel bindings keyed by its fully qualified class name, and KeyModule adds
 * that same name to the key set. Both strings must stay identical, or the map entry and the key
 * set would disagree.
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

public final class MistakeEditorViewModel_HiltModules {
  private MistakeEditorViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeEditorViewModel")
    public abstract ViewModel binds(MistakeEditorViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeEditorViewModel";
    }
  }
}
