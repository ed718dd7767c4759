/*
 * Dagger factory: create() always hands out the same factory instance, and each get() builds a new
 * FirebaseConfig.
 */
package com.torrorel.app4android.utils;

import dagger.internal.Factory;

public final class FirebaseConfig_Factory implements Factory<FirebaseConfig> {
  private static final FirebaseConfig_Factory INSTANCE = new FirebaseConfig_Factory();

  @Override
  public FirebaseConfig get() {
    return new FirebaseConfig();
  }

  public static Factory<FirebaseConfig> create() {
    return INSTANCE;
  }
}
