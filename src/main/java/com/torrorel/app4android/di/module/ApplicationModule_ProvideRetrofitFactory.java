/*
 * Dagger factory for Retrofit. Each get pulls a Gson and an OkHttpClient from their providers and
 * passes both to the module's provideRetrofit; a null result is rejected.
 */
package com.torrorel.app4android.di.module;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Dagger factory that builds Retrofit through the module from the Gson and OkHttpClient its
 * providers yield.
 */
public final class ApplicationModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final ApplicationModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> clientProvider;

  public ApplicationModule_ProvideRetrofitFactory(
      ApplicationModule module, Provider<Gson> gsonProvider, Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public Retrofit get() {
    // Java evaluates arguments left to right, so gson is fetched before the client. Each get
    // builds a new Retrofit and reads Config.SERVER_URL at that moment.
    return Preconditions.checkNotNull(
        module.provideRetrofit(gsonProvider.get(), clientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Retrofit> create(
      ApplicationModule module, Provider<Gson> gsonProvider, Provider<OkHttpClient> clientProvider) {
    return new ApplicationModule_ProvideRetrofitFactory(module, gsonProvider, clientProvider);
  }
}
