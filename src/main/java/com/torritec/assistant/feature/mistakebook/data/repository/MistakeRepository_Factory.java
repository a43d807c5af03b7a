/*
 * Builds MistakeRepository instances for the Dagger graph. On every call, get() takes a MistakeDao
 * and a MistakeImageStore from the two stored providers and hands them to newInstance, which calls
 * the constructor. The static create and newInstance let callers build the factory or the
 * repository without going through a provider.
 */
package com.torritec.assistant.feature.mistakebook.data.repository;

import com.torritec.assistant.feature.mistakebook.data.local.dao.MistakeDao;
import com.torritec.assistant.feature.mistakebook.service.MistakeImageStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MistakeRepository_Factory implements Factory<MistakeRepository> {
  private final Provider<MistakeDao> daoProvider;

  private final Provider<MistakeImageStore> imageStoreProvider;

  public MistakeRepository_Factory(Provider<MistakeDao> daoProvider,
      Provider<MistakeImageStore> imageStoreProvider) {
    this.daoProvider = daoProvider;
    this.imageStoreProvider = imageStoreProvider;
  }

  @Override
  public MistakeRepository get() {
    // Both providers are asked again on each call, so whether repositories share collaborators
    // depends on how those providers are scoped, not on this class.
    return newInstance(daoProvider.get(), imageStoreProvider.get());
  }

  public static MistakeRepository_Factory create(Provider<MistakeDao> daoProvider,
      Provider<MistakeImageStore> imageStoreProvider) {
    return new MistakeRepository_Factory(daoProvider, imageStoreProvider);
  }

  public static MistakeRepository newInstance(MistakeDao dao, MistakeImageStore imageStore) {
    return new MistakeRepository(dao, imageStore);
  }
}
