/*
 * Dagger injector that sets MoreFragment's firebaseConfig field from a provider. injectMembers
 * rejects a null fragment, while the static helper makes the same assignment without that check.
 */
package com.torrorel.app4android.ui.more.views;

import com.torrorel.app4android.utils.FirebaseConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MoreFragment_MembersInjector implements MembersInjector<MoreFragment> {
  private final Provider<FirebaseConfig> firebaseConfigProvider;

  public MoreFragment_MembersInjector(Provider<FirebaseConfig> firebaseConfigProvider) {
    this.firebaseConfigProvider = firebaseConfigProvider;
  }

  public static MembersInjector<MoreFragment> create(
      Provider<FirebaseConfig> firebaseConfigProvider) {
    return new MoreFragment_MembersInjector(firebaseConfigProvider);
  }

  @Override
  public void injectMembers(MoreFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on each injection, so the provider's scope decides whether fragments share
    // one FirebaseConfig.
    instance.firebaseConfig = firebaseConfigProvider.get();
  }

  public static void injectFirebaseConfig(MoreFragment instance,
      Provider<FirebaseConfig> firebaseConfigProvider) {
    instance.firebaseConfig = firebaseConfigProvider.get();
  }
}
