/*
 * Builds a CreateScreenViewModel from four dependencies supplied by providers. get pulls one value
 * from each provider per call and forwards them to newInstance, which calls the constructor;
 * create just wraps the providers. Nothing is cached here, so every get call yields a new view
 * model.
 */
package com.torritec.assistant.presentation.screens;

import android.content.Context;

import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore;
import com.torritec.assistant.data.local.datastore.UserDataStore;
import com.torritec.assistant.domain.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreateScreenViewModel_Factory implements Factory<CreateScreenViewModel> {
  private final Provider<AppPreferencesDataStore> appPreferencesDataStoreProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<UserDataStore> userDataStoreProvider;

  private final Provider<Context> contextProvider;

  public CreateScreenViewModel_Factory(
      Provider<AppPreferencesDataStore> appPreferencesDataStoreProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<UserDataStore> userDataStoreProvider, Provider<Context> contextProvider) {
    this.appPreferencesDataStoreProvider = appPreferencesDataStoreProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.userDataStoreProvider = userDataStoreProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public CreateScreenViewModel get() {
    // Providers are read in the order preferences store, user repository, user data store,
    // context. That order matches the constructor's parameter list used in newInstance.
    return newInstance(appPreferencesDataStoreProvider.get(), userRepositoryProvider.get(), userDataStoreProvider.get(), contextProvider.get());
  }

  /**
   * Only wraps the providers; none is read until get runs.
   */
  public static CreateScreenViewModel_Factory create(
      Provider<AppPreferencesDataStore> appPreferencesDataStoreProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<UserDataStore> userDataStoreProvider, Provider<Context> contextProvider) {
    return new CreateScreenViewModel_Factory(appPreferencesDataStoreProvider, userRepositoryProvider, userDataStoreProvider, contextProvider);
  }

  /**
   * Usable without providers when all four values are already at hand.
   */
  public static CreateScreenViewModel newInstance(
      AppPreferencesDataStore appPreferencesDataStore, UserRepository userRepository,
      UserDataStore userDataStore, Context context) {
    return new CreateScreenViewModel(appPreferencesDataStore, userRepository, userDataStore, context);
  }
}
