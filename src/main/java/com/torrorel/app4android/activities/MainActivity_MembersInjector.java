/*
 * Sets MainActivity's mService from a Provider, either through injectMembers or through the static
 * injectMService. Each call takes a new value from provider.get().
 */
package com.torrorel.app4android.activities;

import com.torrorel.app4android.network.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<ApiService> mServiceProvider;

  public MainActivity_MembersInjector(Provider<ApiService> mServiceProvider) {
    this.mServiceProvider = mServiceProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<ApiService> mServiceProvider) {
    return new MainActivity_MembersInjector(mServiceProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // A null target fails fast here; the static injectMService does no such check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mService = mServiceProvider.get();
  }

  public static void injectMService(MainActivity instance, Provider<ApiService> mServiceProvider) {
    instance.mService = mServiceProvider.get();
  }
}
