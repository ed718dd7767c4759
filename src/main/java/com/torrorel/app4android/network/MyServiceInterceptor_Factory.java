/*
 * Dagger factory that supplies MyServiceInterceptor instances through one shared factory object
 * returned by create.
 */
package com.torrorel.app4android.network;

import dagger.internal.Factory;

public final class MyServiceInterceptor_Factory implements Factory<MyServiceInterceptor> {
  private static final MyServiceInterceptor_Factory INSTANCE = new MyServiceInterceptor_Factory();

  @Override
  public MyServiceInterceptor get() {
    // Each call builds a new interceptor; only the factory itself is shared.
    return new MyServiceInterceptor();
  }

  public static Factory<MyServiceInterceptor> create() {
    return INSTANCE;
  }
}
