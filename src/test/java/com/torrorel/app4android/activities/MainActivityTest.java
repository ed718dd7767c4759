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
public class MainActivityTest {

    @Test
    public void explore() {
        Intent intent = Users.signIn("bob@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ACTIONBAR " + main.getSupportActionBar());
        main.findViewById(R.id.main_activity_tab1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.main_activity_tab4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.main_activity_tab3).performClick();
        System.out.println("NEXT " + shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.main_activity_tab2).performClick();
        System.out.println("NEXT " + shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.main_activity_tab0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
