/*
 * Makes MistakePaperViewModel findable through Hilt's view model map. BindsModule binds the class
 * as a ViewModel under a string key equal to its fully qualified name, and KeyModule adds the same
 * string to the key set. Renaming or moving the class requires updating both literals together so
 * they keep agreeing.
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

public final class MistakePaperViewModel_HiltModules {
  private MistakePaperViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakePaperViewModel")
    public abstract ViewModel binds(MistakePaperViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakePaperViewModel";
    }
  }
}
