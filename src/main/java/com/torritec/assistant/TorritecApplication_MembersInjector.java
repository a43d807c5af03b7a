package com.torritec.assistant;

import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills TorritecApplication's appPreferencesDataStore field after the instance has been created.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TorritecApplication_MembersInjector implements MembersInjector<TorritecApplication> {
  // Held as a Provider so the value is resolved only when injection runs, not when this injector
  // is built.
  private final Provider<AppPreferencesDataStore> appPreferencesDataStoreProvider;

  public TorritecApplication_MembersInjector(
      Provider<AppPreferencesDataStore> appPreferencesDataStoreProvider) {
    this.appPreferencesDataStoreProvider = appPreferencesDataStoreProvider;
  }

  public static MembersInjector<TorritecApplication> create(
      Provider<AppPreferencesDataStore> appPreferencesDataStoreProvider) {
    return new TorritecApplication_MembersInjector(appPreferencesDataStoreProvider);
  }

  @Override
  public void injectMembers(TorritecApplication instance) {
    // Each call asks the provider again; whether the same instance comes back depends on how
    // AppPreferencesDataStore is scoped.
    injectAppPreferencesDataStore(instance, appPreferencesDataStoreProvider.get());
  }

  public static void injectAppPreferencesDataStore(TorritecApplication instance,
      AppPreferencesDataStore appPreferencesDataStore) {
    // Assigns the field directly, so it cannot be private in TorritecApplication; it stays unset
    // until injection runs.
    instance.appPreferencesDataStore = appPreferencesDataStore;
  }
}
