/*
 * Builds a LocationAlarmViewModel from a repository and a Context, both drawn from providers. get
 * reads each provider once, repository first, and passes both to newInstance, which calls the
 * constructor. Nothing is cached, so every get yields a new view model.
 */
package com.torritec.assistant.presentation.screens;

import android.content.Context;

import com.torritec.assistant.domain.repository.LocationAlarmRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationAlarmViewModel_Factory implements Factory<LocationAlarmViewModel> {
  private final Provider<LocationAlarmRepository> locationAlarmRepositoryProvider;

  private final Provider<Context> contextProvider;

  public LocationAlarmViewModel_Factory(
      Provider<LocationAlarmRepository> locationAlarmRepositoryProvider,
      Provider<Context> contextProvider) {
    this.locationAlarmRepositoryProvider = locationAlarmRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public LocationAlarmViewModel get() {
    return newInstance(locationAlarmRepositoryProvider.get(), contextProvider.get());
  }

  /**
   * Only stores the providers; neither is read until get runs.
   */
  public static LocationAlarmViewModel_Factory create(
      Provider<LocationAlarmRepository> locationAlarmRepositoryProvider,
      Provider<Context> contextProvider) {
    return new LocationAlarmViewModel_Factory(locationAlarmRepositoryProvider, contextProvider);
  }

  /**
   * Lets callers build the view model directly from ready values without providers.
   */
  public static LocationAlarmViewModel newInstance(LocationAlarmRepository locationAlarmRepository,
      Context context) {
    return new LocationAlarmViewModel(locationAlarmRepository, context);
  }
}
