/*
 * Builds a LoginViewModel from an SMS API service, a user data store and a Context. get reads each
 * provider once, in that order, and passes the values to newInstance, which calls the constructor.
 * Nothing is cached, so each get returns a new view model.
 */
package com.torritec.assistant.presentation.screens;

import android.content.Context;

import com.torritec.assistant.data.local.datastore.UserDataStore;
import com.torritec.assistant.data.remote.api.SmsApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<SmsApiService> smsApiServiceProvider;

  private final Provider<UserDataStore> userDataStoreProvider;

  private final Provider<Context> contextProvider;

  public LoginViewModel_Factory(Provider<SmsApiService> smsApiServiceProvider,
      Provider<UserDataStore> userDataStoreProvider, Provider<Context> contextProvider) {
    this.smsApiServiceProvider = smsApiServiceProvider;
    this.userDataStoreProvider = userDataStoreProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public LoginViewModel get() {
    // The provider read order mirrors the constructor's parameter order. Because all three types
    // differ, a mismatch would fail to compile.
    return newInstance(smsApiServiceProvider.get(), userDataStoreProvider.get(), contextProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<SmsApiService> smsApiServiceProvider,
      Provider<UserDataStore> userDataStoreProvider, Provider<Context> contextProvider) {
    return new LoginViewModel_Factory(smsApiServiceProvider, userDataStoreProvider, contextProvider);
  }

  public static LoginViewModel newInstance(SmsApiService smsApiService,
      UserDataStore userDataStore, Context context) {
    return new LoginViewModel(smsApiService, userDataStore, context);
  }
}
