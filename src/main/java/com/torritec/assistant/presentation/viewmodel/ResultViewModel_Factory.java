/*
 * Creates ResultViewModel objects for Dagger from two providers, one for the repository and one
 * for the SavedStateHandle. get() reads each provider once per call and hands both values to
 * newInstance, which calls the constructor. create() is the static way to build the factory.
 */
package com.torritec.assistant.presentation.viewmodel;

import androidx.lifecycle.SavedStateHandle;

import com.torritec.assistant.domain.repository.PaperRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ResultViewModel_Factory implements Factory<ResultViewModel> {
  private final Provider<PaperRepository> paperRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ResultViewModel_Factory(Provider<PaperRepository> paperRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.paperRepositoryProvider = paperRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ResultViewModel get() {
    // Produces a new view model on every call, with the repository passed first and the saved
    // state second.
    return newInstance(paperRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static ResultViewModel_Factory create(
      Provider<PaperRepository> paperRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ResultViewModel_Factory(paperRepositoryProvider, savedStateHandleProvider);
  }

  /**
   * Builds the view model straight from dependencies that have already been resolved.
   */
  public static ResultViewModel newInstance(PaperRepository paperRepository,
      SavedStateHandle savedStateHandle) {
    return new ResultViewModel(paperRepository, savedStateHandle);
  }
}
