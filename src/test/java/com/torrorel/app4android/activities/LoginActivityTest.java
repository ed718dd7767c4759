/*
 * Covers the launcher screen in three cases. First, the slide banner advances on its own, and a
 * first sign-in prepares the local store and Drive folder; a second launch then goes home without
 * prompts. Second, "create free account" reopens the same activity as a connect page, which starts
 * Google sign-in with the server client id. Third, sign-ins by users of the other app end with the
 * user signed out, shown a message and sent to a store link.
 */
package com.torrorel.app4android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.torrorel.android.R;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Notification;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.widgets.convenientbanner.ConvenientBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.BackendHooks;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** The message of the slide that fills the banner's left edge. */
    private static String slideOnShow(ConvenientBanner<?> banner) {
        // The banner's first child is its paging RecyclerView, and several pages can be attached
        // at once. The page whose left edge sits at 0 counts as on show; null means none is
        // aligned.
        RecyclerView pages = (RecyclerView) banner.getChildAt(0);
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            if (page.getLeft() == 0) {
                return ((TextView) page.findViewById(R.id.activity_login_slide_msg)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void firstSignInSetsUpDriveAndASecondGoesStraightHome() {
        StandIns.start();
        LoginActivity slides = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ConvenientBanner<?> banner = slides.findViewById(R.id.convenientBanner);
        assertTrue(slideOnShow(banner).startsWith("Receipt tracking"));
        // Six seconds of main-looper time lets the banner move to its next slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(slideOnShow(banner).startsWith("Scan receipts"));

        Users.signIn("login.first@example.com");
        // The first sign-in marks initial setup done and stores a Drive folder id for the
        // GlobalData+ file.
        assertTrue(AccountSetting.getInitialDone());
        assertNotNull(RealmUtils.getFolderIdFromFileName("GlobalData+"));
        // The backend's record for the user holds a non-empty currency list after that first
        // sign-in.
        assertTrue(BackendHooks.user("login.first@example.com").getAsJsonArray("currencies").size() > 0);
        // checkIfNewUser and then getMsgList (the welcome and the invite message) run alongside
        Users.await(() -> RealmUtils.getList(Notification.class).size() == 2);
        assertEquals("true", AccountSetting.getValue(AccountSetting.IS_NEW_USER));

        // The same user opens the app again: no sign-in screen, no set-up, straight home.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Counting the dialogs first lets the last check show that this launch opened none.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(again);
        // The activity finishes once it has sent the user on, so waiting for that means its starts
        // are already queued.
        Users.await(again::isFinishing);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Null here means just one screen was started, so no sign-in screen opened.
        assertNull(shadow.getNextStartedActivity());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void createFreeAccountOpensTheConnectDrivePage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.rl_create_free_account).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), page.getComponent().getClassName());

        // Building the returned intent shows the connect layout, which has no banner.
        LoginActivity connect = Robolectric.buildActivity(LoginActivity.class, page).setup().get();
        assertNull(connect.findViewById(R.id.convenientBanner));
        connect.findViewById(R.id.lout_login_google).performClick();
        Intent signIn = shadowOf(connect).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInActivity.class.getName(), signIn.getComponent().getClassName());
        // The sign-in request carries the server client id from the app's resources as an extra.
        assertEquals(connect.getString(R.string.server_client_id), signIn.getStringExtra(GoogleSignInActivity.EXTRA_SERVER_CLIENT_ID));
    }

    /** Users of the other app are signed out again and sent to it: 1 registered there, 2 not. */
    @Test
    public void otherAppUserIsSignedOutAndSentToTheOtherApp() {
        StandIns.start();
        // The flag says whether the other-app user is registered there, and index i pairs each
        // email with its expected message.
        BackendHooks.addOtherAppUser("login.other1@example.com", true);
        BackendHooks.addOtherAppUser("login.other2@example.com", false);
        String[] emails = {"login.other1@example.com", "login.other2@example.com"};
        int[] messages = {R.string.handle_new_user_msg, R.string.handle_new_user_msg_non_registered};
        for (int i = 0; i < 2; i++) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.btn_has_account).performClick();
            Users.answerSignIn(login, emails[i], "Olga", "Berg");
            // The dialog appears after background work, so the test waits until it exists and is
            // showing.
            Users.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(login.getString(messages[i]), shadowOf(dialog).getMessage().toString());
            assertNull(GoogleSignIn.getLastSignedInAccount(RuntimeEnvironment.getApplication()));

            // The positive button starts a view intent whose data ends with the other app's
            // package id, and the login screen stays open.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent store = shadowOf(login).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertTrue(store.getDataString().endsWith("id=com.torrorel.android.cloud"));
            assertFalse(login.isFinishing());
            // Resetting makes getLatestAlertDialog return null again, so the next pass cannot pick
            // up this dialog.
            ShadowAlertDialog.reset();
        }
        // Neither user got initial setup marked or any notification stored.
        assertFalse(AccountSetting.getInitialDone());
        assertTrue(RealmUtils.getList(Notification.class).isEmpty());
    }
}
