/* Stand-in for the Play services sign-in and account-picker screens: the user types an email address
   and first/last name; the account is added to the device's AccountManager and, for a sign-in, kept
   as the signed-in account. Back (no data) means cancelled. */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.AccountPicker;
import com.torrorel.android.R;

import standin.Tokens;

/**
 * Accepts any well-formed email with no password or check against Google, unlike real Google
 * sign-in. A sign-in also needs first and last names, while the account-picker action
 * (ACTION_CHOOSE_ACCOUNT) needs only the email. A typed account missing from AccountManager is
 * added to it. A sign-in saves the account through SignInStore without its server auth code, which
 * is returned only in the result, and only when a server client id was passed.
 */
public class GoogleSignInActivity extends Activity {

    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EMAIL";
    public static final String EXTRA_GIVEN_NAME = "com.google.android.gms.auth.api.signin.GIVEN_NAME";
    public static final String EXTRA_FAMILY_NAME = "com.google.android.gms.auth.api.signin.FAMILY_NAME";
    public static final String EXTRA_SERVER_CLIENT_ID =
            "com.google.android.gms.auth.api.signin.SERVER_CLIENT_ID";
    public static final String EXTRA_SERVER_AUTH_CODE =
            "com.google.android.gms.auth.api.signin.SERVER_AUTH_CODE";

    private EditText emailView;
    private EditText firstNameView;
    private EditText lastNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.standin_google_sign_in);
        emailView = (EditText) findViewById(R.id.sign_in_email);
        firstNameView = (EditText) findViewById(R.id.sign_in_first_name);
        lastNameView = (EditText) findViewById(R.id.sign_in_last_name);
        if (savedInstanceState == null) {
            String email = getIntent().getStringExtra(EXTRA_EMAIL);
            if (email == null) {
                email = getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            }
            emailView.setText(email);
        }
        findViewById(R.id.sign_in_button).setOnClickListener(view -> onSignIn());
    }

    private boolean isChoosingAccount() {
        return AccountPicker.ACTION_CHOOSE_ACCOUNT.equals(getIntent().getAction());
    }

    private void onSignIn() {
        String email = emailView.getText().toString().trim();
        String firstName = firstNameView.getText().toString().trim();
        String lastName = lastNameView.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailView.setError(getString(R.string.sign_in_email_invalid));
            return;
        }
        boolean signIn = !isChoosingAccount();
        if (signIn && TextUtils.isEmpty(firstName)) {
            firstNameView.setError(getString(R.string.sign_in_name_required));
            return;
        }
        if (signIn && TextUtils.isEmpty(lastName)) {
            lastNameView.setError(getString(R.string.sign_in_name_required));
            return;
        }

        Account account = new Account(email, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        AccountManager accountManager = AccountManager.get(this);
        boolean onDevice = false;
        for (Account known : accountManager.getAccountsByType(account.type)) {
            onDevice |= known.name.equals(email);
        }
        if (!onDevice) {
            accountManager.addAccountExplicitly(account, null, null);
        }

        Intent result = new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        if (signIn) {
            String serverClientId = getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID);
            // The server auth code is a stand-in token too, so the stand-in servers can tell which
            // account it was given for.
            String serverAuthCode = serverClientId == null ? null : Tokens.issue(email);
            SignInStore.save(this, new GoogleSignInAccount(email, firstName, lastName, null));
            result.putExtra(EXTRA_EMAIL, email)
                    .putExtra(EXTRA_GIVEN_NAME, firstName)
                    .putExtra(EXTRA_FAMILY_NAME, lastName)
                    .putExtra(EXTRA_SERVER_AUTH_CODE, serverAuthCode);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
