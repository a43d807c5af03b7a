/*
 * Builds a HistoryViewModel from a PaperRepository provider. get reads the provider once and
 * passes the result to newInstance, so each get call returns a new view model.
 */
package com.torritec.assistant.presentation.screens;

import com.torritec.assistant.domain.repository.PaperRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HistoryViewModel_Factory implements Factory<HistoryViewModel> {
  private final Provider<PaperRepository> paperRepositoryProvider;

  public HistoryViewModel_Factory(Provider<PaperRepository> paperRepositoryProvider) {
    this.paperRepositoryProvider = paperRepositoryProvider;
  }

  @Override
  public HistoryViewModel get() {
    return newInstance(paperRepositoryProvider.get());
  }

  /**
   * Only stores the provider; it is first read when get runs.
   */
  public static HistoryViewModel_Factory create(
      Provider<PaperRepository> paperRepositoryProvider) {
    return new HistoryViewModel_Factory(paperRepositoryProvider);
  }

  public static HistoryViewModel newInstance(PaperRepository paperRepository) {
    return new HistoryViewModel(paperRepository);
  }
}
