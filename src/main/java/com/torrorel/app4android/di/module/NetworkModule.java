/*
 * Dagger module whose provider method builds a new FirebaseConfig on every call.
 */
package com.torrorel.app4android.di.module;

import com.torrorel.app4android.utils.FirebaseConfig;

import dagger.Module;
import dagger.Provides;

@Module
public class NetworkModule {

    @Provides
    public FirebaseConfig provideFirebaseConfig() {
        return new FirebaseConfig();
    }
}
