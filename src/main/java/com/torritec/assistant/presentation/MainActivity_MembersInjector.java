/*
 * Fills three fields of a MainActivity from providers captured at construction. injectMembers
 * pulls one value from each provider per call and hands it to a static setter. The static setters
 * can also be called directly with ready values. Providers are read only when injectMembers runs,
 * so whether values are fresh or shared depends on each provider.
 */
package com.torritec.assistant.presentation;

import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore;
import com.torritec.assistant.data.repository.VersionRepositoryImpl;
import com.torritec.assistant.presentation.theme.ThemeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<ThemeManager> themeManagerProvider;

  private final Provider<VersionRepositoryImpl> versionRepositoryProvider;

  private final Provider<AppPreferencesDataStore> appPreferencesDataStoreProvider;

  public MainActivity_MembersInjector(Provider<ThemeManager> themeManagerProvider,
      Provider<VersionRepositoryImpl> versionRepositoryProvider,
      Provider<AppPreferencesDataStore> appPreferencesDataStoreProvider) {
    this.themeManagerProvider = themeManagerProvider;
    this.versionRepositoryProvider = versionRepositoryProvider;
    this.appPreferencesDataStoreProvider = appPreferencesDataStoreProvider;
  }

  /**
   * Static entry point equivalent to the constructor. No provider is read until injectMembers
   * runs.
   */
  public static MembersInjector<MainActivity> create(
      Provider<ThemeManager> themeManagerProvider,
      Provider<VersionRepositoryImpl> versionRepositoryProvider,
      Provider<AppPreferencesDataStore> appPreferencesDataStoreProvider) {
    return new MainActivity_MembersInjector(themeManagerProvider, versionRepositoryProvider, appPreferencesDataStoreProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Order is theme manager, then version repository, then preferences store. Each provider's get
    // runs once per call, even if the field was already set.
    injectThemeManager(instance, themeManagerProvider.get());
    injectVersionRepository(instance, versionRepositoryProvider.get());
    injectAppPreferencesDataStore(instance, appPreferencesDataStoreProvider.get());
  }

  public static void injectThemeManager(MainActivity instance, ThemeManager themeManager) {
    // Writes the field directly, so MainActivity.themeManager must stay non-private and in this
    // package.
    instance.themeManager = themeManager;
  }

  public static void injectVersionRepository(MainActivity instance,
      VersionRepositoryImpl versionRepository) {
    instance.versionRepository = versionRepository;
  }

  public static void injectAppPreferencesDataStore(MainActivity instance,
      AppPreferencesDataStore appPreferencesDataStore) {
    instance.appPreferencesDataStore = appPreferencesDataStore;
  }
}
