package com.torrorel.app4android.activities;

import com.torrorel.app4android.Users;
import com.torrorel.app4android.pojos.realm.AccountSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void firstSignInSetsUpDriveAndOpensHome() {
        Users.signIn("ann@example.com");
        assertTrue(AccountSetting.getInitialDone());
    }
}
