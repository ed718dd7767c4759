/* Part of the Google sign-in stand-in: keeps the signed-in account in the app's shared preferences, so
   it outlives the activity, until sign-out. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps only the email and names in the app's private preferences, so a loaded account never has a
 * server auth code; forget clears the whole file.
 */
final class SignInStore {

    private static final String PREFS = "standin_google_sign_in";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_GIVEN_NAME = "given_name";
    private static final String KEY_FAMILY_NAME = "family_name";

    private SignInStore() {
    }

    static GoogleSignInAccount load(Context context) {
        SharedPreferences prefs = prefs(context);
        String email = prefs.getString(KEY_EMAIL, null);
        if (email == null) {
            return null;
        }
        return new GoogleSignInAccount(email, prefs.getString(KEY_GIVEN_NAME, null),
                prefs.getString(KEY_FAMILY_NAME, null), null);
    }

    static void save(Context context, GoogleSignInAccount account) {
        prefs(context).edit()
                .putString(KEY_EMAIL, account.getEmail())
                .putString(KEY_GIVEN_NAME, account.getGivenName())
                .putString(KEY_FAMILY_NAME, account.getFamilyName())
                .apply();
    }

    static void forget(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
