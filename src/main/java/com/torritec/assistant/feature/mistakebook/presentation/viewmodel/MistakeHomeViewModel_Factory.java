/*
 * Supplies MistakeHomeViewModel instances. get() takes a MistakeRepository from the one provider
 * and passes it to the constructor through newInstance, and create wraps the provider in a new
 * factory.
 */
package com.torritec.assistant.feature.mistakebook.presentation.viewmodel;

import com.torritec.assistant.feature.mistakebook.data.repository.MistakeRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MistakeHomeViewModel_Factory implements Factory<MistakeHomeViewModel> {
  private final Provider<MistakeRepository> repositoryProvider;

  public MistakeHomeViewModel_Factory(Provider<MistakeRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MistakeHomeViewModel get() {
    // The repository provider is read on each call, so every view model gets whatever instance
    // that provider yields at that moment.
    return newInstance(repositoryProvider.get());
  }

  public static MistakeHomeViewModel_Factory create(
      Provider<MistakeRepository> repositoryProvider) {
    return new MistakeHomeViewModel_Factory(repositoryProvider);
  }

  public static MistakeHomeViewModel newInstance(MistakeRepository repository) {
    return new MistakeHomeViewModel(repository);
  }
}
