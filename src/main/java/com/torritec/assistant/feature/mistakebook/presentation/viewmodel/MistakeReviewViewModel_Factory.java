/*
 * Supplies MistakeReviewViewModel instances. get() resolves a MistakeRepository and a
 * SavedStateHandle from the stored providers and hands both to newInstance, which calls the
 * constructor in the same order. create and newInstance are static shortcuts for building the
 * factory or the view model directly.
 */
package com.torritec.assistant.feature.mistakebook.presentation.viewmodel;

import androidx.lifecycle.SavedStateHandle;

import com.torritec.assistant.feature.mistakebook.data.repository.MistakeRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MistakeReviewViewModel_Factory implements Factory<MistakeReviewViewModel> {
  private final Provider<MistakeRepository> repositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public MistakeReviewViewModel_Factory(Provider<MistakeRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repositoryProvider = repositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public MistakeReviewViewModel get() {
    // Both providers are queried on each call, so this class reuses no view model or handle
    // between calls.
    return newInstance(repositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static MistakeReviewViewModel_Factory create(
      Provider<MistakeRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new MistakeReviewViewModel_Factory(repositoryProvider, savedStateHandleProvider);
  }

  public static MistakeReviewViewModel newInstance(MistakeRepository repository,
      SavedStateHandle savedStateHandle) {
    return new MistakeReviewViewModel(repository, savedStateHandle);
  }
}
