/*
 * Builds a SplashViewModel from a user repository, a user data store and a Context. get reads each
 * provider once, in that order, and passes the values to newInstance, which calls the constructor.
 * Nothing is cached, so every get returns a new view model.
 */
package com.torritec.assistant.presentation.screens;

import android.content.Context;

import com.torritec.assistant.data.local.datastore.UserDataStore;
import com.torritec.assistant.domain.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SplashViewModel_Factory implements Factory<SplashViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<UserDataStore> userDataStoreProvider;

  private final Provider<Context> contextProvider;

  public SplashViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<UserDataStore> userDataStoreProvider, Provider<Context> contextProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.userDataStoreProvider = userDataStoreProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SplashViewModel get() {
    return newInstance(userRepositoryProvider.get(), userDataStoreProvider.get(), contextProvider.get());
  }

  /**
   * Only stores the providers; none of them is read until get runs.
   */
  public static SplashViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<UserDataStore> userDataStoreProvider, Provider<Context> contextProvider) {
    return new SplashViewModel_Factory(userRepositoryProvider, userDataStoreProvider, contextProvider);
  }

  /**
   * Lets callers build the view model from ready values without providers.
   */
  public static SplashViewModel newInstance(UserRepository userRepository,
      UserDataStore userDataStore, Context context) {
    return new SplashViewModel(userRepository, userDataStore, context);
  }
}
