/* Stand-in for Play services' GoogleAuthUtil: hands out stand-in access tokens (standin.Tokens, which
   the Drive stand-in accepts) for the Google account that is on the device and signed in. Also the
   calls google-api-client's GoogleAccountCredential makes. */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;

import java.io.IOException;

import standin.Tokens;

public final class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        return getToken(context, new Account(accountName, GOOGLE_ACCOUNT_TYPE), scope, new Bundle());
    }

    /**
     * An account not on the device fails outright; one on the device that is not the signed-in
     * account needs the user to sign in with it again first.
     */
    public static String getToken(Context context, Account account, String scope, Bundle extras)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (account == null || !GOOGLE_ACCOUNT_TYPE.equals(account.type)
                || !isOnDevice(context, account)) {
            throw new GoogleAuthException("BadUsername");
        }
        GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(context);
        if (signedIn == null || !account.name.equals(signedIn.getEmail())) {
            Intent signIn = new Intent(context, GoogleSignInActivity.class)
                    .putExtra(GoogleSignInActivity.EXTRA_EMAIL, account.name);
            throw new UserRecoverableAuthException("NeedPermission", signIn);
        }
        return Tokens.issue(account.name);
    }

    /**
     * Stand-in tokens are not cached, so there is nothing to drop.
     */
    public static void invalidateToken(Context context, String token) {
    }

    private static boolean isOnDevice(Context context, Account account) {
        for (Account known : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (known.name.equals(account.name)) {
                return true;
            }
        }
        return false;
    }
}
