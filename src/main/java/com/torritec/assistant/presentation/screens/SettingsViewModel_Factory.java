/*
 * A Dagger factory for SettingsViewModel. get() takes a ThemeManager from its provider and hands
 * it to newInstance, which calls the constructor. create wraps a provider in a new factory.
 * newInstance builds the ViewModel directly when a ThemeManager is already at hand.
 */
package com.torritec.assistant.presentation.screens;

import com.torritec.assistant.presentation.theme.ThemeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a fresh SettingsViewModel per get(), asking the theme manager provider each time.
 */
public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<ThemeManager> themeManagerProvider;

  public SettingsViewModel_Factory(Provider<ThemeManager> themeManagerProvider) {
    this.themeManagerProvider = themeManagerProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Whether the ThemeManager instances are shared depends on the scope of the provider passed
    // in.
    return newInstance(themeManagerProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<ThemeManager> themeManagerProvider) {
    return new SettingsViewModel_Factory(themeManagerProvider);
  }

  public static SettingsViewModel newInstance(ThemeManager themeManager) {
    return new SettingsViewModel(themeManager);
  }
}
