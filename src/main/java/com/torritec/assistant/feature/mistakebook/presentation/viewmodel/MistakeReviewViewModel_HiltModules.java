/*
 * Registers MistakeReviewViewModel in Hilt's view model map. BindsModule contributes the view
 * model as a ViewModel entry keyed by its fully qualified class name, and KeyModule adds that
 * identical name to the key set. If the two string literals drifted apart, the key set and the map
 * entry would no longer line up.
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

public final class MistakeReviewViewModel_HiltModules {
  private MistakeReviewViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeReviewViewModel")
    public abstract ViewModel binds(MistakeReviewViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeReviewViewModel";
    }
  }
}
