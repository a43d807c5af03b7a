/*
 * Supplies MistakeImageStore instances to Dagger. get() takes a Context from the stored provider
 * and hands it to newInstance, which calls the constructor directly, so every call yields a new
 * store.
 */
package com.torritec.assistant.feature.mistakebook.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MistakeImageStore_Factory implements Factory<MistakeImageStore> {
  private final Provider<Context> contextProvider;

  public MistakeImageStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MistakeImageStore get() {
    return newInstance(contextProvider.get());
  }

  public static MistakeImageStore_Factory create(Provider<Context> contextProvider) {
    return new MistakeImageStore_Factory(contextProvider);
  }

  public static MistakeImageStore newInstance(Context context) {
    return new MistakeImageStore(context);
  }
}
