/*
 * Declares the injection graph for single screens. It has one inject method for each activity or
 * fragment, and each method fills that object's injected fields from bindings reachable through
 * ActivityModule and the parent application component. Instances come from
 * ApplicationComponent.plus. A screen's injected fields stay unset until it calls its matching
 * inject method.
 */
package com.torrorel.app4android.di.component;

import com.torrorel.app4android.activities.AdvancedSettingsActivity;
import com.torrorel.app4android.activities.GetScansActivity;
import com.torrorel.app4android.activities.MainActivity;
import com.torrorel.app4android.activities.NewReceiptActivity;
import com.torrorel.app4android.activities.ReceiptDetailEditActivity;
import com.torrorel.app4android.activities.RegularActivity;
import com.torrorel.app4android.di.module.ActivityModule;
import com.torrorel.app4android.fragments.DashboradFragment;
import com.torrorel.app4android.fragments.ReceiptsFragment;
import com.torrorel.app4android.fragments.SubscriptionRenewFragment;
import com.torrorel.app4android.ui.about.AboutUs;
import com.torrorel.app4android.ui.account.AccountSelectionActivity;
import com.torrorel.app4android.ui.account.AccountSelectionFragment;
import com.torrorel.app4android.ui.account.NewAccount;
import com.torrorel.app4android.ui.budget.Budget;
import com.torrorel.app4android.ui.gmailreceipt.GmailInbox;
import com.torrorel.app4android.ui.merchant.MerchantSelectionFragment;
import com.torrorel.app4android.ui.merchant.NewMerchant;
import com.torrorel.app4android.ui.more.views.MoreFragment;
import com.torrorel.app4android.ui.packagedetail.views.SubscriptionDetail;
import com.torrorel.app4android.ui.passcode.PasscodeInput;
import com.torrorel.app4android.ui.passcode.PasscodeSetting;
import com.torrorel.app4android.ui.referral.ReferralFragment;
import com.torrorel.app4android.ui.reminder.ReminderFragment;
import com.torrorel.app4android.ui.switchgoogdrive.SwitchGoogleDrive;
import com.torrorel.app4android.ui.tag.TagSelectionActivity;
import com.torrorel.app4android.ui.tag.TagSelectionFragment;

import dagger.Subcomponent;

/**
 * As a subcomponent it has no builder of its own and sees the parent's singleton bindings, so an
 * ApiService injected here is the one the application component holds.
 */
@Subcomponent(modules = ActivityModule.class)
public interface ActivityComponent {

    /**
     * The overload is chosen by the argument's static type, so a subclass passed here receives
     * only the fields this listed type declares.
     */
    void inject(AdvancedSettingsActivity advancedSettingsActivity);
    /**
     * In the implementation, this type, GetScansActivity and SubscriptionRenewFragment receive a
     * FirebaseConfig, while SubscriptionDetail and MainActivity receive an ApiService. Every other
     * overload injects nothing.
     */
    void inject(MoreFragment moreFragment);
    void inject(SubscriptionDetail subscriptionDetail);
    void inject(MainActivity mainActivity);
    void inject(DashboradFragment dashboradFragment);
    void inject(ReceiptsFragment receiptsFragment);
    void inject(ReferralFragment referralFragment);
    void inject(NewReceiptActivity newReceiptActivity);
    void inject(RegularActivity regularActivity);
    void inject(GetScansActivity getScansActivity);
    void inject(PasscodeSetting passcodeSetting);
    void inject(PasscodeInput passcodeInput);
    void inject(MerchantSelectionFragment merchantSelectionFragment);
    void inject(NewMerchant newMerchant);
    /**
     * Screens with no injected fields still need an overload so their shared setup code can call
     * inject without a missing-method error.
     */
    void inject(Budget budget);
    void inject(ReminderFragment reminderFragment);
    void inject(SubscriptionRenewFragment subscriptionRenewFragment);
    void inject(GmailInbox gmailInbox);
    void inject(AboutUs aboutUs);
    void inject(SwitchGoogleDrive switchGoogleDrive);
    void inject(TagSelectionFragment tagSelectionFragment);
    void inject(AccountSelectionFragment accountSelectionFragment);
    void inject(NewAccount newAccount);
    void inject(AccountSelectionActivity accountSelectionActivity);
    void inject(TagSelectionActivity tagSelectionActivity);
    /**
     * A new screen needs its own overload here, because Dagger only injects the types listed on
     * the component.
     */
    void inject(ReceiptDetailEditActivity receiptDetailEditActivity);
}
