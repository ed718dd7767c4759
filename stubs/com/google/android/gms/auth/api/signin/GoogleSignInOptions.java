/* Stand-in for Play services' GoogleSignInOptions: what a sign-in asks for. The stand-in grants every
   scope and always gives the email, so only the server client id changes what comes back. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public final class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    private final String serverClientId;

    private GoogleSignInOptions(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    String getServerClientId() {
        return serverClientId;
    }

    public static final class Builder {

        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId);
        }
    }
}
