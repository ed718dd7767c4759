/*
 * Exposes StorageModule.getEditor as a Dagger Factory for SharedPreferences.Editor. On every get()
 * it first asks its provider for the SharedPreferences instance, then lets the module derive the
 * editor from it. The module and the provider are both fixed at construction.
 */
package com.torrorel.app4android.di.module;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageModule_GetEditorFactory
    implements Factory<SharedPreferences.Editor> {
  private final StorageModule module;

  private final Provider<SharedPreferences> prefsProvider;

  public StorageModule_GetEditorFactory(
      StorageModule module, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public SharedPreferences.Editor get() {
    // A null from getEditor becomes an exception carrying this message.
    return Preconditions.checkNotNull(
        module.getEditor(prefsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPreferences.Editor> create(
      StorageModule module, Provider<SharedPreferences> prefsProvider) {
    return new StorageModule_GetEditorFactory(module, prefsProvider);
  }
}
