/*
 * Builds a ProfileViewModel from a user data store, a user repository and a Context. get reads
 * each provider once, in that order, and forwards the values to newInstance, which calls the
 * constructor. create only wraps the providers, and since nothing is cached every get returns a
 * new view model.
 */
package com.torritec.assistant.presentation.screens;

import android.content.Context;

import com.torritec.assistant.data.local.datastore.UserDataStore;
import com.torritec.assistant.domain.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<UserDataStore> userDataStoreProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<Context> contextProvider;

  public ProfileViewModel_Factory(Provider<UserDataStore> userDataStoreProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<Context> contextProvider) {
    this.userDataStoreProvider = userDataStoreProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ProfileViewModel get() {
    return newInstance(userDataStoreProvider.get(), userRepositoryProvider.get(), contextProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<UserDataStore> userDataStoreProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<Context> contextProvider) {
    return new ProfileViewModel_Factory(userDataStoreProvider, userRepositoryProvider, contextProvider);
  }

  /**
   * Builds the view model directly when all three values are already at hand, bypassing the
   * providers.
   */
  public static ProfileViewModel newInstance(UserDataStore userDataStore,
      UserRepository userRepository, Context context) {
    return new ProfileViewModel(userDataStore, userRepository, context);
  }
}
