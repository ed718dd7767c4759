/*
 * Adapts ApplicationModule.provideOkHttpClient to Dagger's Factory interface so the graph can
 * obtain an OkHttpClient. Each get() first pulls an HttpLoggingInterceptor from its provider and
 * then passes it to the module method.
 */
package com.torrorel.app4android.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class ApplicationModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final ApplicationModule module;

  private final Provider<HttpLoggingInterceptor> loggingProvider;

  public ApplicationModule_ProvideOkHttpClientFactory(
      ApplicationModule module, Provider<HttpLoggingInterceptor> loggingProvider) {
    this.module = module;
    this.loggingProvider = loggingProvider;
  }

  @Override
  public OkHttpClient get() {
    // A null from the module method fails here with this message instead of being injected.
    return Preconditions.checkNotNull(
        module.provideOkHttpClient(loggingProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(
      ApplicationModule module, Provider<HttpLoggingInterceptor> loggingProvider) {
    return new ApplicationModule_ProvideOkHttpClientFactory(module, loggingProvider);
  }
}
