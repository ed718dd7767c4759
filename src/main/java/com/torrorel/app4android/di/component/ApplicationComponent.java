/*
 * A root singleton graph built from the application, network and storage modules, from which
 * components for single screens are created.
 */
package com.torrorel.app4android.di.component;

import com.torrorel.app4android.di.module.ActivityModule;
import com.torrorel.app4android.di.module.ApplicationModule;
import com.torrorel.app4android.di.module.NetworkModule;
import com.torrorel.app4android.di.module.StorageModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(
        modules = {
                ApplicationModule.class,
                NetworkModule.class,
                StorageModule.class
        }
)
public interface ApplicationComponent {

    // Each call returns a new ActivityComponent that shares this component's singleton instances.
    ActivityComponent plus(ActivityModule activityModule);

}
