/*
 * Builds PaperListViewModel objects for Dagger from a single repository provider. It needs no
 * SavedStateHandle, unlike the other view model factories in this package.
 */
package com.torritec.assistant.presentation.viewmodel;

import com.torritec.assistant.domain.repository.PaperRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PaperListViewModel_Factory implements Factory<PaperListViewModel> {
  private final Provider<PaperRepository> paperRepositoryProvider;

  public PaperListViewModel_Factory(Provider<PaperRepository> paperRepositoryProvider) {
    this.paperRepositoryProvider = paperRepositoryProvider;
  }

  @Override
  public PaperListViewModel get() {
    // Reads the provider on each call, so every call yields a separate view model.
    return newInstance(paperRepositoryProvider.get());
  }

  public static PaperListViewModel_Factory create(
      Provider<PaperRepository> paperRepositoryProvider) {
    return new PaperListViewModel_Factory(paperRepositoryProvider);
  }

  /**
   * Constructs the view model directly from a repository that has already been resolved.
   */
  public static PaperListViewModel newInstance(PaperRepository paperRepository) {
    return new PaperListViewModel(paperRepository);
  }
}
