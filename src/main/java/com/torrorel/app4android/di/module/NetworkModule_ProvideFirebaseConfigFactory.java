/*
 * Wraps NetworkModule.provideFirebaseConfig as a Dagger Factory. create() and the constructor only
 * store the module, and each get() calls the module method again, so with the module shown every
 * request yields a new FirebaseConfig.
 */
package com.torrorel.app4android.di.module;

import com.torrorel.app4android.utils.FirebaseConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideFirebaseConfigFactory
    implements Factory<FirebaseConfig> {
  private final NetworkModule module;

  public NetworkModule_ProvideFirebaseConfigFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public FirebaseConfig get() {
    // A null result is rejected with this message rather than passed on.
    return Preconditions.checkNotNull(
        module.provideFirebaseConfig(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FirebaseConfig> create(NetworkModule module) {
    return new NetworkModule_ProvideFirebaseConfigFactory(module);
  }
}
