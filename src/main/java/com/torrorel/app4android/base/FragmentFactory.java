/*
 * Maps integer screen keys to new fragment instances, either plain or wired with a Callback for
 * results. The two key sets overlap only on 1, 3 and 5, and unknown keys yield null, so callers
 * must check the result.
 */
package com.torrorel.app4android.base;

import android.support.v4.app.Fragment;

import com.torrorel.app4android.ui.budget.Budget;
import com.torrorel.app4android.ui.gmailreceipt.GmailInbox;
import com.torrorel.app4android.ui.merchant.NewMerchant;
import com.torrorel.app4android.ui.packagedetail.views.SubscriptionDetail;
import com.torrorel.app4android.ui.passcode.PasscodeInput;
import com.torrorel.app4android.ui.passcode.PasscodeSetting;
import com.torrorel.app4android.ui.referral.ReferralFragment;
import com.torrorel.app4android.ui.reminder.ReminderFragment;
import com.torrorel.app4android.ui.switchgoogdrive.SwitchGoogleDrive;

public class FragmentFactory {

	/**
	 * Keys 1, 3, 5, 7, 9, 11 and 12 are known here; the order of cases has no effect.
	 */
	public static Fragment getFragmentByKey(int key) {

		switch (key) {
			case 1:
				return new SubscriptionDetail();
			case 7:
				return new Budget();
			case 9:
				return new GmailInbox();
			case 12:
				return new ReferralFragment();
			case 11:
				return new SwitchGoogleDrive();
			case 3:
				return new PasscodeSetting();
			case 5:
				return new PasscodeInput();
		}

		return null;
	}

	/**
	 * Keys 6 and 8 exist only in this callback variant, and 7, 9, 11 and 12 return null here.
	 */
	public static Fragment getFragmentCallBackByKey(int key, Callback callback) {

		switch (key) {
			case 1:
				return new SubscriptionDetail(callback);
			case 3:
				return new PasscodeSetting(callback);
			case 5:
				return new PasscodeInput(callback);
			case 6:
				return new NewMerchant(callback);
			case 8:
				return new ReminderFragment(callback);
		}
		return null;
	}

}
