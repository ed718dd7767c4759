package com.torrorel.app4android.dbg;

import com.torrorel.app4android.Users;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.services.RealmUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbgHTest {
    @Test
    public void dbg() throws Exception {
        Users.signIn("ann@example.com");
        for (int i = 0; i < 30; i++) {
            Users.await(() -> true);
            Thread.sleep(300);
        }
        try { System.out.println("DBG NEW " + com.torrorel.app4android.utils.RestClient.checkIfNewUser("ann@example.com", "Ann", "Lee", "code", "9", "1.0").blockingFirst()); } catch (Throwable t) { t.printStackTrace(System.out); }
        System.out.println("DBG " + standin.Backend.user("ann@example.com"));
        for (AccountSetting s : RealmUtils.getList(AccountSetting.class)) System.out.println("DBG " + new com.google.gson.Gson().toJson(s));
    }
}
