/*
 * Gives the application its singleton component and injects TorritecApplication's @Inject fields
 * at most once, at the start of onCreate. componentManager holds the component builder,
 * generatedComponent returns the component it produces, and hiltInternalInject casts that
 * component to the injector type to run the injection.
 */
package com.torritec.assistant;

import android.app.Application;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * The base that Hilt's Gradle plugin would write for @HiltAndroidApp TorritecApplication: it
 * builds the app-wide component on first use and injects the application in onCreate.
 */
public abstract class Hilt_TorritecApplication extends Application implements GeneratedComponentManagerHolder {
  /**
   * Stays true after the first injection, so repeated calls do nothing.
   */
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(
      () -> DaggerTorritecApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_TorritecApplication.this))
          .build());

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Runs before super.onCreate, so injected fields are ready for anything onCreate reaches.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      // Set before injecting, so a reentrant call sees it and returns.
      injected = true;
      ((TorritecApplication_GeneratedInjector) generatedComponent())
          .injectTorritecApplication(UnsafeCasts.<TorritecApplication>unsafeCast(this));
    }
  }
}
