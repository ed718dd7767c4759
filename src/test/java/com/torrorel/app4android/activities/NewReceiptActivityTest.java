package com.torrorel.app4android.activities;

import android.content.Intent;
import android.os.Looper;

import com.torrorel.android.R;
import com.torrorel.app4android.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewReceiptActivityTest {

    @Test
    public void explore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Users.signIn("ann@example.com")).setup().get();
        main.findViewById(R.id.main_activity_tab3).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewReceiptActivity.class.getName(), next.getComponent().getClassName());
        NewReceiptActivity add = Robolectric.buildActivity(NewReceiptActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("FINISHING " + add.isFinishing());
    }
}
