package com.torrorel.app4android.ui.more;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.activities.AdvancedSettingsActivity;
import com.torrorel.app4android.activities.FullSyncProgressActivity;
import com.torrorel.app4android.activities.LoginActivity;
import com.torrorel.app4android.activities.MainActivity;
import com.torrorel.app4android.common.StringUtils;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.ui.about.AboutUs;
import com.torrorel.app4android.utils.SharedPrefUtils;
import com.uservoice.uservoicesdk.Session;
import com.uservoice.uservoicesdk.activity.PortalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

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

    private static void pick(FragmentActivity screen, String dialogTag, int position) {
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(dialogTag);
        ListView list = dialog.getView().findViewById(R.id.lst_content);
        shadowOf(list).performItemClick(position);
        idle();
    }

    @Test
    public void decimalDigitsDateFormatAndBusinessAreStored() {
        ActivityController<MainActivity> main = MoreTab.open("ann@example.com");
        Switch business = row(main.get(), R.string.setting_detail_item_for_business).findViewById(R.id.setting_detail_item_switch);
        business.performClick();
        assertTrue(AccountSetting.getForBusinessStatus());

        AdvancedSettingsActivity advanced = MoreTab.advanced(main).get();
        assertEquals(advanced.getString(R.string.setting_detail_item_advanced_setting),
                ((TextView) advanced.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2", value(advanced, R.string.setting_detail_item_decimal_digits));
        row(advanced, R.string.setting_detail_item_decimal_digits).performClick();
        idle();
        pick(advanced, "fa", 3);
        assertEquals(3, AccountSetting.getDecimalDigit());
        assertEquals("3", value(advanced, R.string.setting_detail_item_decimal_digits));

        assertEquals("MM/DD/YYYY", value(advanced, R.string.setting_detail_item_date_format));
        row(advanced, R.string.setting_detail_item_date_format).performClick();
        idle();
        pick(advanced, "dateFormatListDialog", 5);
        assertEquals("yyyy-MM-dd", AccountSetting.getDateFormat());
        assertEquals("YYYY-MM-DD", value(advanced, R.string.setting_detail_item_date_format));

        advanced.findViewById(R.id.img_back).performClick();
        assertTrue(advanced.isFinishing());
    }

    @Test
    public void aboutShowsVersionsAndSendsFeedback() {
        ActivityController<MainActivity> main = MoreTab.open("ann@example.com");
        row(main.get(), R.string.setting_detail_item_about).performClick();
        AboutUs about = MoreTab.next(main, AboutUs.class).get();
        assertEquals("Version 1.0 (PROD)", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals("Android 15", ((TextView) about.findViewById(R.id.tv_os_version)).getText().toString());

        about.findViewById(R.id.btn_send_feedback).performClick();
        Intent mail = shadowOf(about).peekNextStartedActivityForResult().intent;
        System.out.println("DBG mail " + mail + " " + shadowOf(about).peekNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:" + StringUtils.SUPPORT_EMAIL), mail.getData());
        assertEquals(StringUtils.SUPPORT_EMAIL_SUBJECT, mail.getStringExtra(Intent.EXTRA_SUBJECT));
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
        assertNull(SharedPrefUtils.read("DEBUG_MODE"));
        version.performClick();
        assertEquals(about.get().getString(R.string.about_debug_enabled), ShadowToast.getTextOfLatestToast());
        about.get().findViewById(R.id.img_back).performClick();
        MoreTab.back(about, main);

        // Sending the database first asks for storage access, and sends nothing without it.
        row(main.get(), R.string.setting_detail_item_send_db).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main.get()).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(main.get(), R.string.setting_detail_item_send_db).performClick();
        Intent mail = shadowOf(main.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        Uri db = mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertTrue(new File(db.getPath()).length() > 0);

        row(main.get(), R.string.setting_detail_item_force_sync).performClick();
        ActivityController<FullSyncProgressActivity> sync = MoreTab.next(main, FullSyncProgressActivity.class);
        com.torrorel.app4android.Users.await(() -> sync.get().isFinishing());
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
        String link = "https://www.expense-tracker.example/referral/" + AccountSetting.getReferralCode();
        referral.findViewById(R.id.txt_copy_link).performClick();
        ClipboardManager clipboard = main.get().getSystemService(ClipboardManager.class);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        referral.findViewById(R.id.btn_send_invites).performClick();
        Intent share = shadowOf(main.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + link));
        assertFalse(AccountSetting.getReferralCode().isEmpty());
    }

    @Test
    public void logoutAsksThenSignsOutToTheLoginScreen() {
        ActivityController<MainActivity> main = MoreTab.open("ann@example.com");
        assertEquals("ann@example.com", value(main.get(), R.string.setting_detail_item_logout));
        row(main.get(), R.string.setting_detail_item_logout).performClick();
        idle();
        DialogFragment confirm = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("ConfirmDialog");
        assertEquals(main.get().getString(R.string.dialog_content_logout, "ann@example.com"),
                ((TextView) confirm.getView().findViewById(R.id.tv_content)).getText().toString());
        System.out.println("DBG confirm " + confirm + " shown " + confirm.getDialog().isShowing() + " ok " + confirm.getView().findViewById(R.id.btnOk).hasOnClickListeners());
        confirm.getView().findViewById(R.id.btnOk).performClick();
        System.out.println("DBG after " + confirm.isAdded());
        idle();
        System.out.println("DBG started " + shadowOf(main.get()).peekNextStartedActivity() + " " + main.get().isFinishing());
        assertTrue(main.get().isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
