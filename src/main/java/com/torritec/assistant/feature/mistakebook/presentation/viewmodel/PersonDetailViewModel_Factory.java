/*
 * Supplies PersonDetailViewModel instances. get() pulls a MistakeRepository and a SavedStateHandle
 * from the providers and passes them to newInstance, which invokes the constructor with the same
 * argument order. The static create and newInstance allow building either the factory or the view
 * model without a provider.
 */
package com.torritec.assistant.feature.mistakebook.presentation.viewmodel;

import androidx.lifecycle.SavedStateHandle;

import com.torritec.assistant.feature.mistakebook.data.repository.MistakeRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PersonDetailViewModel_Factory implements Factory<PersonDetailViewModel> {
  private final Provider<MistakeRepository> repositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public PersonDetailViewModel_Factory(Provider<MistakeRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repositoryProvider = repositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public PersonDetailViewModel get() {
    // Each call resolves both providers again, so every view model gets its own lookup of the
    // repository and the handle.
    return newInstance(repositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static PersonDetailViewModel_Factory create(
      Provider<MistakeRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new PersonDetailViewModel_Factory(repositoryProvider, savedStateHandleProvider);
  }

  public static PersonDetailViewModel newInstance(MistakeRepository repository,
      SavedStateHandle savedStateHandle) {
    return new PersonDetailViewModel(repository, savedStateHandle);
  }
}
