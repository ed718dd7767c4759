/* Stand-in for Play services' AccountPicker, which google-api-client's GoogleAccountCredential uses:
   the intent opens the stand-in sign-in screen to pick (type) a Google account; its result carries
   AccountManager.KEY_ACCOUNT_NAME and KEY_ACCOUNT_TYPE. */
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public final class AccountPicker {

    /**
     * Action the stand-in sign-in screen answers to (intent filter in the manifest).
     */
    public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";

    private AccountPicker() {
    }

    public static Intent newChooseAccountIntent(Account selectedAccount,
            ArrayList<Account> allowableAccounts, String[] allowableAccountTypes,
            boolean alwaysPromptForAccount, String descriptionOverrideText,
            String addAccountAuthTokenType, String[] addAccountRequiredFeatures,
            Bundle addAccountOptionsBundle) {
        Intent intent = new Intent(ACTION_CHOOSE_ACCOUNT);
        if (selectedAccount != null) {
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, selectedAccount.name);
        }
        return intent;
    }
}
