/* Stand-in for Play services' GoogleSignInClient: sign-out forgets the signed-in account. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Task<Void> signOut() {
        SignInStore.forget(context);
        return Tasks.forResult(null);
    }
}
