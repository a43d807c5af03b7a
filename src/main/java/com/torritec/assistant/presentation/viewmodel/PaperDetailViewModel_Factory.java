/*
 * Builds PaperDetailViewModel objects for Dagger. The factory keeps one provider for the
 * repository and one for the SavedStateHandle, and each get() call reads one value from each and
 * passes them to newInstance, which calls the view model's constructor. create() is the static way
 * for wiring code to build the factory.
 */
package com.torritec.assistant.presentation.viewmodel;

import androidx.lifecycle.SavedStateHandle;

import com.torritec.assistant.domain.repository.PaperRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PaperDetailViewModel_Factory implements Factory<PaperDetailViewModel> {
  private final Provider<PaperRepository> paperRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public PaperDetailViewModel_Factory(Provider<PaperRepository> paperRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.paperRepositoryProvider = paperRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public PaperDetailViewModel get() {
    // Makes a new view model on every call, passing the repository first and the saved state
    // second, in the constructor's order.
    return newInstance(paperRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static PaperDetailViewModel_Factory create(
      Provider<PaperRepository> paperRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new PaperDetailViewModel_Factory(paperRepositoryProvider, savedStateHandleProvider);
  }

  public static PaperDetailViewModel newInstance(PaperRepository paperRepository,
      SavedStateHandle savedStateHandle) {
    return new PaperDetailViewModel(paperRepository, savedStateHandle);
  }
}
