/*
 * Builds MistakePaperViewModel instances from four providers: repository, settings store, PDF
 * service and SavedStateHandle. get() reads each provider once per call, in that order, and passes
 * the values to newInstance, which forwards them unchanged to the constructor. The static create
 * builds a factory from providers, and newInstance lets callers skip providers entirely.
 */
package com.torritec.assistant.feature.mistakebook.presentation.viewmodel;

import androidx.lifecycle.SavedStateHandle;

import com.torritec.assistant.feature.mistakebook.data.repository.MistakeRepository;
import com.torritec.assistant.feature.mistakebook.data.repository.MistakeSettingsStore;
import com.torritec.assistant.feature.mistakebook.service.MistakePdfService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MistakePaperViewModel_Factory implements Factory<MistakePaperViewModel> {
  private final Provider<MistakeRepository> repositoryProvider;

  private final Provider<MistakeSettingsStore> settingsStoreProvider;

  private final Provider<MistakePdfService> pdfServiceProvider;

  /**
   * Read only inside get(), so each created view model gets the handle supplied for that creation
   * rather than one fixed when the factory was made.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public MistakePaperViewModel_Factory(Provider<MistakeRepository> repositoryProvider,
      Provider<MistakeSettingsStore> settingsStoreProvider,
      Provider<MistakePdfService> pdfServiceProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsStoreProvider = settingsStoreProvider;
    this.pdfServiceProvider = pdfServiceProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public MistakePaperViewModel get() {
    // Nothing is cached here. Two calls yield two view models, each with freshly resolved
    // dependencies unless the providers themselves return shared instances.
    return newInstance(repositoryProvider.get(), settingsStoreProvider.get(), pdfServiceProvider.get(), savedStateHandleProvider.get());
  }

  public static MistakePaperViewModel_Factory create(
      Provider<MistakeRepository> repositoryProvider,
      Provider<MistakeSettingsStore> settingsStoreProvider,
      Provider<MistakePdfService> pdfServiceProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new MistakePaperViewModel_Factory(repositoryProvider, settingsStoreProvider, pdfServiceProvider, savedStateHandleProvider);
  }

  public static MistakePaperViewModel newInstance(MistakeRepository repository,
      MistakeSettingsStore settingsStore, MistakePdfService pdfService,
      SavedStateHandle savedStateHandle) {
    return new MistakePaperViewModel(repository, settingsStore, pdfService, savedStateHandle);
  }
}
