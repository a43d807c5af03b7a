/*
 * Supplies PracticeViewModel objects to Dagger. The factory keeps providers for the repository and
 * the SavedStateHandle. get() draws one value from each and forwards them to newInstance, which
 * runs the view model's constructor. The static create() builds the factory from the two
 * providers.
 */
package com.torritec.assistant.presentation.viewmodel;

import androidx.lifecycle.SavedStateHandle;

import com.torritec.assistant.domain.repository.PaperRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PracticeViewModel_Factory implements Factory<PracticeViewModel> {
  private final Provider<PaperRepository> paperRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public PracticeViewModel_Factory(Provider<PaperRepository> paperRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.paperRepositoryProvider = paperRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public PracticeViewModel get() {
    // Each call builds a new view model; the arguments follow the constructor's order of
    // repository first, then saved state.
    return newInstance(paperRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static PracticeViewModel_Factory create(Provider<PaperRepository> paperRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new PracticeViewModel_Factory(paperRepositoryProvider, savedStateHandleProvider);
  }

  /**
   * Lets callers that already hold both dependencies build the view model without providers.
   */
  public static PracticeViewModel newInstance(PaperRepository paperRepository,
      SavedStateHandle savedStateHandle) {
    return new PracticeViewModel(paperRepository, savedStateHandle);
  }
}
