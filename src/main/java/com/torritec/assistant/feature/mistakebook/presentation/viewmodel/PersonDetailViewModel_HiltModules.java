/*
 * Registers PersonDetailViewModel with Hilt's view-model lookup. BindsModule puts the injected
 * instance into a string-keyed ViewModel map, and KeyModule adds the same fully qualified class
 * name to Hilt's key set. The map key and the key-set entry are identical strings, so both refer
 * to the same class.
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

public final class PersonDetailViewModel_HiltModules {
  private PersonDetailViewModel_HiltModules() {}

  @Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.torritec.assistant.feature.mistakebook.presentation.viewmodel.PersonDetailViewModel")
    public abstract ViewModel binds(PersonDetailViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Must stay equal to the @StringKey value in BindsModule.
      return "com.torritec.assistant.feature.mistakebook.presentation.viewmodel.PersonDetailViewModel";    }
  }
}
