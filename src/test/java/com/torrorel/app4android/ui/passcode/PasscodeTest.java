/*
 * Walks the passcode feature through real screens: MainActivity on the More tab,
 * AdvancedSettingsActivity, the PasscodeSetting page and the PasscodeInput keypad page, each page
 * found by its fragment tag. The two helpers fetch a page's root view by tag and the keypad inside
 * the input page. Every click is followed by idle() so that fragment changes settle before the
 * next lookup. The first test turns the code on, changes it, and restarts MainActivity with the
 * same intent to reach the lock screen. The second starts from a stored code and checks that
 * turning it off needs that code.
 */
package com.torrorel.app4android.ui.passcode;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.activities.AdvancedSettingsActivity;
import com.torrorel.app4android.activities.MainActivity;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.ui.more.MoreTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.torrorel.app4android.Gestures.tap;
import static com.torrorel.app4android.ui.more.MoreTab.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The passcode from the advanced settings page: on, changed, asked for at start, off. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    /**
     * Returns null when no fragment has the tag, which lets callers assert that a page is gone; a
     * fragment without a view also gives null.
     */
    private static View page(FragmentActivity screen, String tag) {
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag(tag);
        return page == null ? null : page.getView();
    }

    /**
     * Expects the input page to be showing: with no PasscodeInput fragment, page returns null and
     * this call throws NullPointerException.
     */
    private static PassCodeView keypad(FragmentActivity screen) {
        return page(screen, "PasscodeInput").findViewById(R.id.pass_code_view);
    }

    @Test
    public void passcodeTurnedOnAndChangedIsAskedForAtStart() {
        ActivityController<MainActivity> main = MoreTab.open("ann@example.com");
        AdvancedSettingsActivity advanced = MoreTab.advanced(main).get();
        assertEquals("Off", MoreTab.value(advanced, R.string.setting_detail_item_passcode));
        MoreTab.row(advanced, R.string.setting_detail_item_passcode).performClick();
        idle();
        TextView onOff = page(advanced, "PasscodeSetting").findViewById(R.id.tv_passcode_type);

        // Switching on opens the keypad page, where the new code is entered once and then entered
        // again to confirm it.
        onOff.performClick();
        idle();
        tap(keypad(advanced), 1, 2, 3, 4);
        tap(keypad(advanced), 1, 2, 3, 4);
        assertEquals(advanced.getString(R.string.passcode_content_passcode_off), onOff.getText().toString());
        // Changing the code uses the same enter-and-confirm pair, and the new value replaces the
        // stored one.
        page(advanced, "PasscodeSetting").findViewById(R.id.tv_change_passcode).performClick();
        idle();
        tap(keypad(advanced), 5, 6, 7, 8);
        tap(keypad(advanced), 5, 6, 7, 8);
        assertEquals("5678", AccountSetting.getPasscode());
        page(advanced, "PasscodeSetting").findViewById(R.id.img_back).performClick();
        idle();
        assertEquals("On", MoreTab.value(advanced, R.string.setting_detail_item_passcode));

        // The next start asks for the code; there is no cancel and the back key is refused.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main.get().getIntent()).setup().get();
        idle();
        View lock = page(again, "PasscodeInput");
        assertEquals(View.GONE, lock.findViewById(R.id.tv_passcode_cancel).getVisibility());
        // A full back press is a down event followed by an up event; the lock page is still there
        // after both.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertNotNull(page(again, "PasscodeInput"));
        // One correct entry unlocks; unlike setting a code, there is no confirmation step here.
        tap(keypad(again), 5, 6, 7, 8);
        assertNull(page(again, "PasscodeInput"));
        assertEquals("5678", AccountSetting.getPasscode());
    }

    @Test
    public void passcodeIsTurnedOffOnlyWithTheCurrentCode() {
        ActivityController<MainActivity> main = MoreTab.open("bob@example.com");
        // Stored before the settings activity opens, so the passcode row starts out on and asks
        // for this code when tapped.
        AccountSetting.setPasscode("2580");
        AdvancedSettingsActivity advanced = MoreTab.advanced(main).get();
        MoreTab.row(advanced, R.string.setting_detail_item_passcode).performClick();
        idle();
        tap(keypad(advanced), 2, 5, 8, 0);               // the row first asks for the current code
        TextView onOff = page(advanced, "PasscodeSetting").findViewById(R.id.tv_passcode_type);
        assertEquals(advanced.getString(R.string.passcode_content_passcode_off), onOff.getText().toString());

        onOff.performClick();
        idle();
        // A wrong code leaves the keypad page open, so the next tap still goes to the same page.
        tap(keypad(advanced), 1, 1, 1, 1);               // wrong: refused, the passcode stays
        assertEquals("2580", AccountSetting.getPasscode());
        assertNotNull(page(advanced, "PasscodeInput"));
        tap(keypad(advanced), 2, 5, 8, 0);

        // Turning the passcode off clears the stored code to an empty string, not null.
        assertEquals("", AccountSetting.getPasscode());
        assertEquals(advanced.getString(R.string.passcode_content_passcode_on), onOff.getText().toString());
        page(advanced, "PasscodeSetting").findViewById(R.id.img_back).performClick();
        idle();
        assertEquals("Off", MoreTab.value(advanced, R.string.setting_detail_item_passcode));
    }
}
