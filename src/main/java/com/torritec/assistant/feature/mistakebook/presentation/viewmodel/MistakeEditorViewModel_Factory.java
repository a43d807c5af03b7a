/*
 * Builds MistakeEditorViewModel instances from six providers: repository, image store, OCR
 * service, settings store, Context and SavedStateHandle. get() resolves every provider in that
 * fixed order and forwards the values by position to newInstance, which calls the view model
 * constructor with the same order. create and newInstance are static entry points for building the
 * factory or the view model directly. The factory only holds providers and keeps no view model, so
 * each get() produces a separate instance.
 */
package com.torritec.assistant.feature.mistakebook.presentation.viewmodel;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.torritec.assistant.feature.mistakebook.data.repository.MistakeRepository;
import com.torritec.assistant.feature.mistakebook.data.repository.MistakeSettingsStore;
import com.torritec.assistant.feature.mistakebook.service.MistakeImageStore;
import com.torritec.assistant.feature.mistakebook.service.MistakeOcrService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MistakeEditorViewModel_Factory implements Factory<MistakeEditorViewModel> {
  private final Provider<MistakeRepository> repositoryProvider;

  private final Provider<MistakeImageStore> imageStoreProvider;

  private final Provider<MistakeOcrService> ocrServiceProvider;

  private final Provider<MistakeSettingsStore> settingsStoreProvider;

  private final Provider<Context> contextProvider;

  /**
   * This provider is read only inside get(), so each view model receives the handle supplied for
   * that creation rather than one captured when the factory was built.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public MistakeEditorViewModel_Factory(Provider<MistakeRepository> repositoryProvider,
      Provider<MistakeImageStore> imageStoreProvider,
      Provider<MistakeOcrService> ocrServiceProvider,
      Provider<MistakeSettingsStore> settingsStoreProvider, Provider<Context> contextProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repositoryProvider = repositoryProvider;
    this.imageStoreProvider = imageStoreProvider;
    this.ocrServiceProvider = ocrServiceProvider;
    this.settingsStoreProvider = settingsStoreProvider;
    this.contextProvider = contextProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public MistakeEditorViewModel get() {
    // The six providers are read in the same order as newInstance's parameters, and each has a
    // distinct type, so a mismatch would fail to compile rather than pass a value to the wrong
    // parameter.
    return newInstance(repositoryProvider.get(), imageStoreProvider.get(), ocrServiceProvider.get(), settingsStoreProvider.get(), contextProvider.get(), savedStateHandleProvider.get());
  }

  public static MistakeEditorViewModel_Factory create(Provider<MistakeRepository> repositoryProvider,
      Provider<MistakeImageStore> imageStoreProvider,
      Provider<MistakeOcrService> ocrServiceProvider,
      Provider<MistakeSettingsStore> settingsStoreProvider, Provider<Context> contextProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new MistakeEditorViewModel_Factory(repositoryProvider, imageStoreProvider, ocrServiceProvider, settingsStoreProvider, contextProvider, savedStateHandleProvider);
  }

  public static MistakeEditorViewModel newInstance(MistakeRepository repository,
      MistakeImageStore imageStore, MistakeOcrService ocrService,
      MistakeSettingsStore settingsStore, Context context, SavedStateHandle savedStateHandle) {
    // The arguments go to the constructor unchanged. Any checks on them, such as against null,
    // happen only in the view model itself.
    return new MistakeEditorViewModel(repository, imageStore, ocrService, settingsStore, context, savedStateHandle);
  }
}
