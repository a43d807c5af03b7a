/*
 * Supplies MistakeSettingsStore instances to Dagger. get() reads a Context from the single
 * provider and passes it to the constructor through newInstance, and create wraps a provider in a
 * new factory.
 */
package com.torritec.assistant.feature.mistakebook.data.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MistakeSettingsStore_Factory implements Factory<MistakeSettingsStore> {
  private final Provider<Context> contextProvider;

  public MistakeSettingsStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MistakeSettingsStore get() {
    // A new store is built on every call, and this class caches no instance.
    return newInstance(contextProvider.get());
  }

  public static MistakeSettingsStore_Factory create(Provider<Context> contextProvider) {
    return new MistakeSettingsStore_Factory(contextProvider);
  }

  public static MistakeSettingsStore newInstance(Context context) {
    return new MistakeSettingsStore(context);
  }
}
