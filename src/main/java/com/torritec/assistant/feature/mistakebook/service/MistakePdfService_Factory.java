/*
 * Supplies MistakePdfService instances to Dagger. get() takes a Context from the stored provider
 * and passes it to newInstance, which calls the constructor directly, so every call yields a new
 * service.
 */
package com.torritec.assistant.feature.mistakebook.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MistakePdfService_Factory implements Factory<MistakePdfService> {
  private final Provider<Context> contextProvider;

  public MistakePdfService_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MistakePdfService get() {
    return newInstance(contextProvider.get());
  }

  public static MistakePdfService_Factory create(Provider<Context> contextProvider) {
    return new MistakePdfService_Factory(contextProvider);
  }

  public static MistakePdfService newInstance(Context context) {
    return new MistakePdfService(context);
  }
}
