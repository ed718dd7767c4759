/*
 * Drives the new-passcode page through its keypad inside a bare TestActivity, and checks both what
 * the caller's callback receives and what AccountSetting stores. The account folder is prepared
 * first. The page is then opened through AppUtil with a callback that collects each string handed
 * back, and the main looper is idled so the fragment exists before its views are looked up. The
 * first entry switches the guide text to the confirm prompt. A mismatching confirmation stores
 * nothing, and only the matching one stores the code, reports it exactly once and removes the
 * page.
 */
package com.torrorel.app4android.ui.passcode;

import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.activities.TestActivity;
import com.torrorel.app4android.base.Callback;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.utils.AppUtil;
import com.torrorel.app4android.utils.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.torrorel.app4android.Gestures.DELETE;
import static com.torrorel.app4android.Gestures.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new passcode typed on the keypad that PasscodeInput (screen key 5) draws: taps on the keys
 * reach the page as a code, delete takes back a digit, a differing second entry is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PassCodeViewTest {

    @Test
    public void newPasscodeIsTypedTwiceOnTheKeypad() {
        // Sets up the local folder for the account before the activity is built; every
        // AccountSetting read in this test happens after this.
        FileManager.checkIfLocalHasRootFolder(RuntimeEnvironment.getApplication(), "ann@example.com");
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        List<String> answers = new ArrayList<>();
        AppUtil.callNewFragmentCallBack(fragments, 5, null, true, new Callback() {
            @Override
            public <T> void onHandlerCallBack(int type, T... obj) {
                // Only the first value of each callback is kept, cast to String; the final
                // assertion expects exactly one call, carrying the confirmed code.
                answers.add((String) obj[0]);
            }
        });
        // Fragment transactions are committed asynchronously, so findFragmentByTag would return
        // null until the main looper runs its pending work.
        shadowOf(Looper.getMainLooper()).idle();
        PasscodeInput page = (PasscodeInput) fragments.findFragmentByTag("PasscodeInput");
        PassCodeView keypad = page.getView().findViewById(R.id.pass_code_view);
        TextView guide = page.getView().findViewById(R.id.tv_input_passcode_guide);
        assertEquals(activity.getString(R.string.passcode_content_new_passcode), guide.getText().toString());

        tap(keypad, 1, 2, 5, DELETE, 3, 4);              // "125", delete takes back the 5, then "1234"
        assertEquals(activity.getString(R.string.passcode_content_re_new_passcode), guide.getText().toString());
        tap(keypad, 1, 2, 3, 9);                         // differs: refused, the page stays
        // An empty string means no passcode is stored; the refused confirmation leaves it that
        // way.
        assertEquals("", AccountSetting.getPasscode());
        tap(keypad, 1, 2, 3, 4);

        assertEquals("[1234]", answers.toString());
        assertEquals("1234", AccountSetting.getPasscode());
        // A null lookup shows the page removed itself once the two entries matched.
        assertNull(fragments.findFragmentByTag("PasscodeInput"));
    }
}
