/*
 * Checks that activities injected through separate activity subcomponents of the application's
 * component receive one shared service object. It then calls that service with a new user's
 * details and expects the created-user answer.
 */
package com.torrorel.app4android.activities;

import com.torrorel.app4android.App;
import com.torrorel.app4android.di.module.ActivityModule;
import com.torrorel.app4android.models.base.ApiResult;
import com.torrorel.app4android.models.requests.CheckNewUser;
import com.torrorel.app4android.models.requests.UserParameter;
import com.torrorel.app4android.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The App's component (DaggerApplicationComponent) injects one ApiService that reaches the backend. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceInjectionTest {

    @Test
    public void injectedApiServiceRegistersUser() {
        StandIns.start();
        MainActivity first = new MainActivity();
        MainActivity second = new MainActivity();
        App.get().getComponent().plus(new ActivityModule(first)).inject(first);
        App.get().getComponent().plus(new ActivityModule(second)).inject(second);
        // assertSame passes only if both plus(...) subcomponents hand out the same instance, so
        // the service must be scoped above the activity.
        assertSame(first.mService, second.mService);

        CheckNewUser request = new CheckNewUser(new UserParameter("zoe@example.com", "Zoe", "Park", ""),
                AppUtil.getOsVersion(), AppUtil.getAppVersion(App.get()));
        // blockingFirst waits on the calling thread for the first emitted result, so the asserts
        // below see the answer without idling the looper.
        ApiResult result = first.mService.getUserInfo(request).blockingFirst();
        assertTrue(result.getMessage(), result.isSuccess());
        assertEquals("User created", result.getMessage());
    }
}
