/* Stand-in for Play services' GoogleSignInAccount: the account a user entered on the stand-in sign-in
   screen. */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.auth.GoogleAuthUtil;

public final class GoogleSignInAccount {

    private final String email;
    private final String givenName;
    private final String familyName;
    private final String serverAuthCode;

    GoogleSignInAccount(String email, String givenName, String familyName, String serverAuthCode) {
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
        this.serverAuthCode = serverAuthCode;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    /**
     * Only on the account handed back by the sign-in screen when the options asked for one.
     */
    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public Account getAccount() {
        return email == null ? null : new Account(email, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
    }
}
