/*
 * Dagger members injector that sets GetScansActivity's firebaseConfig field from a FirebaseConfig
 * provider. It writes the field directly, so that field cannot be private.
 */
package com.torrorel.app4android.activities;

import com.torrorel.app4android.utils.FirebaseConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GetScansActivity_MembersInjector implements MembersInjector<GetScansActivity> {
  private final Provider<FirebaseConfig> firebaseConfigProvider;

  public GetScansActivity_MembersInjector(Provider<FirebaseConfig> firebaseConfigProvider) {
    this.firebaseConfigProvider = firebaseConfigProvider;
  }

  public static MembersInjector<GetScansActivity> create(
      Provider<FirebaseConfig> firebaseConfigProvider) {
    return new GetScansActivity_MembersInjector(firebaseConfigProvider);
  }

  @Override
  public void injectMembers(GetScansActivity instance) {
    // A null target is rejected with a NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection stores whatever the provider yields at that moment.
    instance.firebaseConfig = firebaseConfigProvider.get();
  }

  /**
   * Static form that injects only this field from a given provider, with no null check.
   */
  public static void injectFirebaseConfig(GetScansActivity instance,
      Provider<FirebaseConfig> firebaseConfigProvider) {
    instance.firebaseConfig = firebaseConfigProvider.get();
  }
}
