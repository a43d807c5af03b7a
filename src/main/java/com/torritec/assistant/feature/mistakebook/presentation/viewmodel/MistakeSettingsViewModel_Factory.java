/*
 * Builds MistakeSettingsViewModel instances from three providers: the mistake repository, the
 * settings store and the backup service. On every call, get() resolves all three in that order and
 * forwards them to newInstance, which passes them straight to the constructor. create builds a
 * factory from providers, and newInstance builds a view model from ready values.
 */
package com.torritec.assistant.feature.mistakebook.presentation.viewmodel;

import com.torritec.assistant.feature.mistakebook.data.repository.MistakeRepository;
import com.torritec.assistant.feature.mistakebook.data.repository.MistakeSettingsStore;
import com.torritec.assistant.feature.mistakebook.service.MistakeBackupService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MistakeSettingsViewModel_Factory implements Factory<MistakeSettingsViewModel> {
  private final Provider<MistakeRepository> repositoryProvider;

  private final Provider<MistakeSettingsStore> settingsStoreProvider;

  private final Provider<MistakeBackupService> backupServiceProvider;

  public MistakeSettingsViewModel_Factory(Provider<MistakeRepository> repositoryProvider,
      Provider<MistakeSettingsStore> settingsStoreProvider,
      Provider<MistakeBackupService> backupServiceProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsStoreProvider = settingsStoreProvider;
    this.backupServiceProvider = backupServiceProvider;
  }

  @Override
  public MistakeSettingsViewModel get() {
    // No SavedStateHandle is requested, so building this view model depends only on the three
    // injected services and not on any per-instance saved state.
    return newInstance(repositoryProvider.get(), settingsStoreProvider.get(), backupServiceProvider.get());
  }

  public static MistakeSettingsViewModel_Factory create(
      Provider<MistakeRepository> repositoryProvider,
      Provider<MistakeSettingsStore> settingsStoreProvider,
      Provider<MistakeBackupService> backupServiceProvider) {
    return new MistakeSettingsViewModel_Factory(repositoryProvider, settingsStoreProvider, backupServiceProvider);
  }

  public static MistakeSettingsViewModel newInstance(MistakeRepository repository,
      MistakeSettingsStore settingsStore, MistakeBackupService backupService) {
    return new MistakeSettingsViewModel(repository, settingsStore, backupService);
  }
}
