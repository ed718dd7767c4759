/*
 * Opens pages by key through AppUtil on a bare TestActivity and checks which requests add a
 * fragment and where it is placed. It then checks that AppUtil.initBack first removes the page
 * and, once nothing is left, finishes the activity. Three requests are made before idling: key 7
 * in the plain form, key 2, and key 7 in the callback form. A single visible Budget fragment
 * results, and its view sits directly in android.R.id.content.
 */
package com.torrorel.app4android.utils;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.torrorel.app4android.activities.TestActivity;
import com.torrorel.app4android.ui.budget.Budget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pages opened by FragmentFactory key through AppUtil, over the whole screen, and closed by back. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @Test
    public void keyOpensItsPageOverTheScreenAndBackClosesIt() {
        FileManager.checkIfLocalHasRootFolder(RuntimeEnvironment.getApplication(), "ann@example.com");
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();

        AppUtil.callNewFragment(fragments, 7, null, true);
        AppUtil.callNewFragment(fragments, 2, null, true);               // no page has key 2
        AppUtil.callNewFragmentCallBack(fragments, 7, null, true, null); // 7 has no callback form
        shadowOf(Looper.getMainLooper()).idle();
        // A single fragment shows that the key 2 request and the callback-form request added
        // nothing.
        assertEquals(1, fragments.getFragments().size());
        Fragment budget = fragments.getFragments().get(0);
        assertTrue(budget instanceof Budget);
        assertTrue(budget.isVisible());
        assertEquals(android.R.id.content, ((android.view.View) budget.getView().getParent()).getId());

        AppUtil.initBack(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The first back removes the page, tagged Budget, and leaves the activity running; with
        // nothing left to remove, the second back finishes it.
        assertNull(fragments.findFragmentByTag("Budget"));
        assertFalse(activity.isFinishing());
        AppUtil.initBack(activity);
        assertTrue(activity.isFinishing());
    }
}
