package com.torritec.assistant;

/**
 * SingletonC implements this, so TorritecApplication's fields are filled from the app-wide
 * component.
 */
public interface TorritecApplication_GeneratedInjector {
  void injectTorritecApplication(TorritecApplication torritecApplication);
}
