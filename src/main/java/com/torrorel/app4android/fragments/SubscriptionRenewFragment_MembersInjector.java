/*
 * Dagger members injector that sets the firebaseConfig field of SubscriptionRenewFragment from a
 * provider, either through an instance or through the static helper.
 */
package com.torrorel.app4android.fragments;

import com.torrorel.app4android.utils.FirebaseConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubscriptionRenewFragment_MembersInjector implements MembersInjector<SubscriptionRenewFragment> {
  private final Provider<FirebaseConfig> firebaseConfigProvider;

  public SubscriptionRenewFragment_MembersInjector(Provider<FirebaseConfig> firebaseConfigProvider) {
    this.firebaseConfigProvider = firebaseConfigProvider;
  }

  public static MembersInjector<SubscriptionRenewFragment> create(
      Provider<FirebaseConfig> firebaseConfigProvider) {
    return new SubscriptionRenewFragment_MembersInjector(firebaseConfigProvider);
  }

  @Override
  public void injectMembers(SubscriptionRenewFragment instance) {
    // Rejects null before touching the provider. Each call asks the provider again, so whether
    // instances are shared depends on its binding.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.firebaseConfig = firebaseConfigProvider.get();
  }

  /**
   * Does the same assignment without the null check; a null instance fails with a
   * NullPointerException on the field write.
   */
  public static void injectFirebaseConfig(SubscriptionRenewFragment instance,
      Provider<FirebaseConfig> firebaseConfigProvider) {
    instance.firebaseConfig = firebaseConfigProvider.get();
  }
}
