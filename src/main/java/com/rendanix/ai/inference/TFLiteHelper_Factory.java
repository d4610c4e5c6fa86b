/*
 * Supplies TFLiteHelper instances. Each get call asks the stored provider for a Context and
 * constructs a new helper through newInstance. The create method only wraps the provider and does
 * not resolve it until get runs.
 */
package com.rendanix.ai.inference;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TFLiteHelper_Factory implements Factory<TFLiteHelper> {
  private final Provider<Context> contextProvider;

  private TFLiteHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TFLiteHelper get() {
    return newInstance(contextProvider.get());
  }

  public static TFLiteHelper_Factory create(Provider<Context> contextProvider) {
    return new TFLiteHelper_Factory(contextProvider);
  }

  public static TFLiteHelper newInstance(Context context) {
    return new TFLiteHelper(context);
  }
}
