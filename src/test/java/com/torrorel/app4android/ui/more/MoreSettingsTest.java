/*
 * Walks the More tab's smaller rows and its advanced page through the UI, checking stored
 * settings, started intents, dialogs and toasts. Screens are reached through the MoreTab helpers.
 * open signs in and shows the tab, and row and value find a row by its label. next builds the
 * activity the previous screen started, and back returns to the screen underneath. MoreTab.idle
 * runs the main-looper tasks already due rather than advancing time by 50 ms as the other tests
 * do. One test publishes a remote config value and sets plans through a backend hook, and the
 * After method publishes null for that key after every test.
 */
package com.torrorel.app4android.ui.more;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.remoteconfig.RemoteConfigConsole;
import com.torrorel.android.R;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.activities.AdvancedSettingsActivity;
import com.torrorel.app4android.activities.FullSyncProgressActivity;
import com.torrorel.app4android.activities.LoginActivity;
import com.torrorel.app4android.activities.MainActivity;
import com.torrorel.app4android.activities.TestActivity;
import com.torrorel.app4android.common.StringUtils;
import com.torrorel.app4android.fragments.SubscriptionRenewFragment;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.ui.about.AboutUs;
import com.torrorel.app4android.utils.RestClient;
import com.torrorel.app4android.utils.SharedPrefUtils;
import com.uservoice.uservoicesdk.Session;
import com.uservoice.uservoicesdk.activity.PortalActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;

import standin.BackendHooks;
import standin.Tokens;

import static com.torrorel.app4android.ui.more.MoreTab.idle;
import static com.torrorel.app4android.ui.more.MoreTab.row;
import static com.torrorel.app4android.ui.more.MoreTab.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The small rows of the More tab and its advanced page, each opened as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsTest {
    /**
     * Milliseconds in a day, 86,400,000. DAY is a long, so 45 * DAY = 3,888,000,000 stays correct,
     * though it is above the int limit of 2,147,483,647.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Finds the list dialog by its fragment tag, clicks the item at position in lst_content, then
     * idles so the choice is stored and shown.
     */
    private static void pick(FragmentActivity screen, String dialogTag, int position) {
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(dialogTag);
        ListView list = dialog.getView().findViewById(R.id.lst_content);
        shadowOf(list).performItemClick(position);
        idle();
    }

    @After
    public void withdrawRemoteConfig() {
        // Runs after each test so the sub_off_android value that a test publishes is not left for
        // the next one.
        RemoteConfigConsole.publish("sub_off_android", null);
    }

    @Test
    public void decimalDigitsDateFormatAndBusinessAreStored() {
        ActivityController<MainActivity> main = MoreTab.open("ann@example.com");
        // The switch sits inside the business row; clicking it stores the flag at once, with no
        // idle before the check.
        Switch business = row(main.get(), R.string.setting_detail_item_for_business).findViewById(R.id.setting_detail_item_switch);
        business.performClick();
        assertTrue(AccountSetting.getForBusinessStatus());

        AdvancedSettingsActivity advanced = MoreTab.advanced(main).get();
        assertEquals(advanced.getString(R.string.setting_detail_item_advanced_setting),
                ((TextView) advanced.findViewById(R.id.tv_title)).getText().toString());
        // The default is 2 digits; picking position 3 in the "fa" list stores 3 and the row shows
        // "3".
        assertEquals("2", value(advanced, R.string.setting_detail_item_decimal_digits));
        row(advanced, R.string.setting_detail_item_decimal_digits).performClick();
        idle();
        pick(advanced, "fa", 3);
        assertEquals(3, AccountSetting.getDecimalDigit());
        assertEquals("3", value(advanced, R.string.setting_detail_item_decimal_digits));

        // The row shows the format in upper case, while the stored pattern uses Java case:
        // position 5 stores yyyy-MM-dd and shows YYYY-MM-DD.
        assertEquals("MM/DD/YYYY", value(advanced, R.string.setting_detail_item_date_format));
        row(advanced, R.string.setting_detail_item_date_format).performClick();
        idle();
        pick(advanced, "dateFormatListDialog", 5);
        assertEquals("yyyy-MM-dd", AccountSetting.getDateFormat());
        assertEquals("YYYY-MM-DD", value(advanced, R.string.setting_detail_item_date_format));
    }

    @Test
    public void aboutShowsVersionsAndSendsFeedback() {
        ActivityController<MainActivity> main = MoreTab.open("ann@example.com");
        row(main.get(), R.string.setting_detail_item_about).performClick();
        AboutUs about = MoreTab.next(main, AboutUs.class).get();
        assertEquals("Version 1.0 (PROD)", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals("Android 15", ((TextView) about.findViewById(R.id.tv_os_version)).getText().toString());

        about.findViewById(R.id.btn_send_feedback).performClick();
        // The feedback mail is started for a result; peek leaves the intent queued so it can be
        // used for the replies below.
        Intent mail = shadowOf(about).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:" + StringUtils.SUPPORT_EMAIL), mail.getData());
        assertEquals(StringUtils.SUPPORT_EMAIL_SUBJECT, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // A cancelled mail shows no IntroductionDialog, while RESULT_OK shows it.
        shadowOf(about).receiveResult(mail, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(about.getSupportFragmentManager().findFragmentByTag("IntroductionDialog"));
        shadowOf(about).receiveResult(mail, Activity.RESULT_OK, null);
        idle();
        assertNotNull(about.getSupportFragmentManager().findFragmentByTag("IntroductionDialog"));
    }

    @Test
    public void threeTapsOnTheVersionShowTheDebugRows() {
        ActivityController<MainActivity> main = MoreTab.open("ann@example.com");
        row(main.get(), R.string.setting_detail_item_about).performClick();
        ActivityController<AboutUs> about = MoreTab.next(main, AboutUs.class);
        View version = about.get().findViewById(R.id.tv_app_version);
        version.performClick();
        version.performClick();
        // Two taps on the version do nothing visible, and DEBUG_MODE stays unset.
        assertNull(SharedPrefUtils.read("DEBUG_MODE"));
        version.performClick();
        // The third tap turns debug mode on and confirms it with a toast.
        assertEquals(about.get().getString(R.string.about_debug_enabled), ShadowToast.getTextOfLatestToast());
        about.get().findViewById(R.id.img_back).performClick();
        assertTrue(about.get().isFinishing());
        // Destroys AboutUs and resumes the home screen, so the More tab is rebuilt with the debug
        // rows that row() looks up next; it throws if they are missing.
        MoreTab.back(about, main);

        // Sending the database first asks for storage access, and sends nothing without it.
        row(main.get(), R.string.setting_detail_item_send_db).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main.get()).getLastRequestedPermission().requestedPermissions[0]);
        // The first started activity is the permission request; nothing follows it, so no mail
        // goes out while access is denied.
        shadowOf(main.get()).getNextStartedActivity();                  // the permission request
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(main.get(), R.string.setting_detail_item_send_db).performClick();
        // With access granted, the send starts an intent whose EXTRA_INTENT carries the
        // ACTION_SEND_MULTIPLE mail.
        Intent mail = shadowOf(main.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        Uri db = mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("content", db.getScheme());                        // shared from private storage
        // The content URI's last segment names a copy of the database in the cache directory, and
        // that file must exist.
        assertTrue(new File(main.get().getCacheDir(), db.getLastPathSegment()).exists());

        row(main.get(), R.string.setting_detail_item_force_sync).performClick();
        ActivityController<FullSyncProgressActivity> sync = MoreTab.next(main, FullSyncProgressActivity.class);
        // Force sync opens the full-sync progress screen, which must finish on its own; the test
        // polls until it does.
        Users.await(() -> sync.get().isFinishing());
    }

    @Test
    public void rateFeedbackAndReferralRows() {
        ActivityController<MainActivity> main = MoreTab.open("ann@example.com");
        row(main.get(), R.string.setting_detail_item_rate).performClick();
        Intent store = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + main.get().getPackageName()), store.getData());

        row(main.get(), R.string.setting_detail_item_feedback_support).performClick();
        assertEquals(PortalActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(-1, Session.getInstance().getConfig(main.get()).getTopicId());

        row(main.get(), R.string.setting_detail_item_referral).performClick();
        idle();
        View referral = main.get().getSupportFragmentManager().findFragmentByTag("ReferralFragment").getView();
        // The referral code must be non-empty, since the expected link is built from it.
        assertFalse(AccountSetting.getReferralCode().isEmpty());
        String link = "https://www.expense-tracker.example/referral/" + AccountSetting.getReferralCode();
        referral.findViewById(R.id.txt_copy_link).performClick();
        ClipboardManager clipboard = main.get().getSystemService(ClipboardManager.class);
        // Copy link puts exactly that link on the clipboard.
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        referral.findViewById(R.id.btn_send_invites).performClick();
        idle();
        Intent share = shadowOf(main.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Send invites starts an intent whose wrapped EXTRA_INTENT carries share text ending with
        // a newline and the link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + link));
    }

    @Test
    public void subscriptionRowAndBannerFollowThePlan() {
        RemoteConfigConsole.publish("sub_off_android", "0.9");       // off for an old version only
        ActivityController<MainActivity> main = MoreTab.open("sue@example.com");
        assertEquals("Free", value(main.get(), R.string.setting_detail_item_subscription));
        // The renew banner is hosted in a bare TestActivity, so its day text and button can be
        // read directly; on the free plan the button reads upgrade.
        TestActivity host = Robolectric.buildActivity(TestActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SubscriptionRenewFragment()).commitNow();
        TextView days = host.findViewById(R.id.subscription_upgrade_days);
        TextView button = host.findViewById(R.id.subscription_upgrade_button);
        assertEquals(host.getString(R.string.title_upgrade), button.getText().toString());

        // setPlan changes the user's plan on the backend, and updateUserInfoWithSubscription
        // fetches it. The banner updates asynchronously, so the test polls for the button text.
        BackendHooks.setPlan("sue@example.com", 8, "Prime", new Date(System.currentTimeMillis() + 45 * DAY));
        RestClient.updateUserInfoWithSubscription();
        Users.await(() -> button.getText().toString().equals(host.getString(R.string.title_renew)));
        // An expiry 45 days ahead is shown as "1 months", so the remaining time is counted in
        // whole months here.
        assertEquals("Your subscription expires in 1 months", days.getText().toString());
        assertEquals("Prime", value(main.get(), R.string.setting_detail_item_subscription));
        BackendHooks.setPlan("sue@example.com", 8, "Prime", new Date(System.currentTimeMillis() - 10 * DAY));
        RestClient.updateUserInfoWithSubscription();
        Users.await(() -> button.getText().toString().equals(host.getString(R.string.title_reactivate)));
        // An expiry 10 days past is shown in days, and the button switches to reactivate.
        assertEquals("Your subscription expired 10 days ago", days.getText().toString());

        // The row opens the subscription page in a Chrome custom tab, so only where Chrome is installed.
        row(main.get(), R.string.setting_detail_item_subscription).performClick();
        idle();
        // Without Chrome installed, the click starts nothing.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        chrome.applicationInfo = new ApplicationInfo();
        chrome.applicationInfo.packageName = chrome.packageName;
        // Installing a minimal package record for com.android.chrome makes the package manager
        // report Chrome as installed.
        shadowOf(main.get().getPackageManager()).installPackage(chrome);
        row(main.get(), R.string.setting_detail_item_subscription).performClick();
        // The page launch is polled for, since the test does not assume it starts within the click
        // itself.
        Users.await(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Uri page = shadowOf(main.get()).getNextStartedActivity().getData();
        assertTrue(page.toString().startsWith("https://www.ledger-app.example/subscription?"));
        // The page URL carries a token in its query, and Tokens.emailOf must map it back to the
        // signed-in user.
        assertEquals("sue@example.com", Tokens.emailOf(page.getQueryParameter("token")));
    }

    @Test
    public void logoutAsksThenSignsOutToTheLoginScreen() {
        ActivityController<MainActivity> main = MoreTab.open("ann@example.com");
        // The logout row shows the signed-in email as its value.
        assertEquals("ann@example.com", value(main.get(), R.string.setting_detail_item_logout));
        row(main.get(), R.string.setting_detail_item_logout).performClick();
        idle();
        DialogFragment confirm = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("ConfirmDialog");
        // The confirm dialog's text is the logout message formatted with that email.
        assertEquals(main.get().getString(R.string.dialog_content_logout, "ann@example.com"),
                ((TextView) confirm.getView().findViewById(R.id.tv_content)).getText().toString());
        confirm.getView().findViewById(R.id.btnOk).performClick();
        idle();
        assertTrue(main.get().isFinishing());
        assertNull(GoogleSignIn.getLastSignedInAccount(main.get()));
        // Confirming finishes the home screen, leaves no Google account signed in, and starts
        // LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
