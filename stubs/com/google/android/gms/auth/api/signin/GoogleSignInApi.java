/* Stand-in for Play services' GoogleSignInApi (Auth.GoogleSignInApi): the sign-in intent opens the
   stand-in sign-in screen; silent sign-in gives only an account someone signed in with before. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;

public final class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options == null) {
            throw new IllegalStateException("GoogleApiClient was built without Auth.GOOGLE_SIGN_IN_API");
        }
        return new Intent(client.getContext(), GoogleSignInActivity.class)
                .putExtra(GoogleSignInActivity.EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
    }

    /**
     * Done at once with the account signed in before; with none, the result (no account) comes later
     * through the callback, as the real silent sign-in does when it has to ask the server.
     */
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        GoogleSignInAccount account = SignInStore.load(client.getContext());
        return new SilentSignIn(new GoogleSignInResult(account), account != null);
    }

    /**
     * The account the sign-in screen handed back; none when it was cancelled (no data).
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || TextUtils.isEmpty(data.getStringExtra(GoogleSignInActivity.EXTRA_EMAIL))) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(
                data.getStringExtra(GoogleSignInActivity.EXTRA_EMAIL),
                data.getStringExtra(GoogleSignInActivity.EXTRA_GIVEN_NAME),
                data.getStringExtra(GoogleSignInActivity.EXTRA_FAMILY_NAME),
                data.getStringExtra(GoogleSignInActivity.EXTRA_SERVER_AUTH_CODE)));
    }

    private static final class SilentSignIn extends OptionalPendingResult<GoogleSignInResult> {

        private final GoogleSignInResult result;
        private final boolean done;

        SilentSignIn(GoogleSignInResult result, boolean done) {
            this.result = result;
            this.done = done;
        }

        @Override
        public boolean isDone() {
            return done;
        }

        @Override
        public GoogleSignInResult get() {
            if (!done) {
                throw new IllegalStateException("Result is not ready");
            }
            return result;
        }

        @Override
        public void setResultCallback(ResultCallback<? super GoogleSignInResult> callback) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        }
    }
}
