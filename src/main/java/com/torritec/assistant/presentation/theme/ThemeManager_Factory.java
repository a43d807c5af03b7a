/*
 * A Dagger factory for ThemeManager. get() asks the context provider for a Context and passes it
 * to newInstance, which calls the constructor. create builds the factory from a provider, and
 * newInstance builds a ThemeManager directly from a Context.
 */
package com.torritec.assistant.presentation.theme;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a ThemeManager from the application context; the component keeps the one it makes.
 */
public final class ThemeManager_Factory implements Factory<ThemeManager> {
  private final Provider<Context> contextProvider;

  public ThemeManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ThemeManager get() {
    return newInstance(contextProvider.get());
  }

  public static ThemeManager_Factory create(Provider<Context> contextProvider) {
    return new ThemeManager_Factory(contextProvider);
  }

  public static ThemeManager newInstance(Context context) {
    return new ThemeManager(context);
  }
}
