/*
 * Supplies MistakeBackupService instances to Dagger from one Context provider and one MistakeDao
 * provider. Each get() call pulls a value from both providers and passes them to newInstance,
 * which calls the constructor directly. create() only wraps the two providers in a new factory.
 */
package com.torritec.assistant.feature.mistakebook.service;

import android.content.Context;

import com.torritec.assistant.feature.mistakebook.data.local.dao.MistakeDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MistakeBackupService_Factory implements Factory<MistakeBackupService> {
  private final Provider<Context> contextProvider;

  private final Provider<MistakeDao> daoProvider;

  public MistakeBackupService_Factory(Provider<Context> contextProvider,
      Provider<MistakeDao> daoProvider) {
    this.contextProvider = contextProvider;
    this.daoProvider = daoProvider;
  }

  @Override
  public MistakeBackupService get() {
    // No instance is cached, so each call builds a separate MistakeBackupService.
    return newInstance(contextProvider.get(), daoProvider.get());
  }

  public static MistakeBackupService_Factory create(Provider<Context> contextProvider,
      Provider<MistakeDao> daoProvider) {
    return new MistakeBackupService_Factory(contextProvider, daoProvider);
  }

  public static MistakeBackupService newInstance(Context context, MistakeDao dao) {
    return new MistakeBackupService(context, dao);
  }
}
