/*
 * Has no dependencies, so create() returns one shared factory held in a holder class. get() still
 * constructs a new MistakeOcrService on every call.
 */
package com.torritec.assistant.feature.mistakebook.service;

import dagger.internal.Factory;

public final class MistakeOcrService_Factory implements Factory<MistakeOcrService> {
  @Override
  public MistakeOcrService get() {
    return newInstance();
  }

  public static MistakeOcrService_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MistakeOcrService newInstance() {
    return new MistakeOcrService();
  }

  private static final class InstanceHolder {
    private static final MistakeOcrService_Factory INSTANCE = new MistakeOcrService_Factory();
  }
}
