/*
 * Fills SubscriptionDetail's apiService field from a Dagger Provider. Each call to injectMembers
 * or injectApiService calls get on the provider, so whether fragments share one ApiService depends
 * on that provider.
 */
package com.torrorel.app4android.ui.packagedetail.views;

import com.torrorel.app4android.network.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubscriptionDetail_MembersInjector implements MembersInjector<SubscriptionDetail> {
  private final Provider<ApiService> apiServiceProvider;

  public SubscriptionDetail_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<SubscriptionDetail> create(
      Provider<ApiService> apiServiceProvider) {
    return new SubscriptionDetail_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(SubscriptionDetail instance) {
    // A null fragment is rejected before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiService = apiServiceProvider.get();
  }

  public static void injectApiService(SubscriptionDetail instance, Provider<ApiService> apiService) {
    instance.apiService = apiService.get();
  }
}
