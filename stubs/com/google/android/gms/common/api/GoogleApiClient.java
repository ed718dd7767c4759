/* Stand-in for Play services' GoogleApiClient: keeps the APIs and options it was built with for the
   sign-in stand-in, and allows one auto-managed client per activity, as the real one does. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class GoogleApiClient {

    private static final Map<FragmentActivity, GoogleApiClient> AUTO_MANAGED = new WeakHashMap<>();

    private final Context context;
    private final Map<Api<?>, Object> apiOptions;

    private GoogleApiClient(Context context, Map<Api<?>, Object> apiOptions) {
        this.context = context;
        this.apiOptions = apiOptions;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The options the client was built with for the given API, or null if it was not added.
     */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) apiOptions.get(api);
    }

    public void stopAutoManage(@NonNull FragmentActivity activity) {
        synchronized (AUTO_MANAGED) {
            if (AUTO_MANAGED.get(activity) == this) {
                AUTO_MANAGED.remove(activity);
            }
        }
    }

    /**
     * The stand-in holds no connection to Play services, so there is nothing to close.
     */
    public void disconnect() {
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    public static final class Builder {

        private final Context context;
        private final Map<Api<?>, Object> apiOptions = new HashMap<>();
        private FragmentActivity autoManageActivity;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * The listener would hear of a failed connection; the stand-in always connects, so it is
         * never called.
         */
        public Builder enableAutoManage(@NonNull FragmentActivity activity,
                OnConnectionFailedListener listener) {
            autoManageActivity = activity;
            return this;
        }

        public <O> Builder addApi(@NonNull Api<O> api, @NonNull O options) {
            apiOptions.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(context, new HashMap<>(apiOptions));
            if (autoManageActivity != null) {
                synchronized (AUTO_MANAGED) {
                    if (AUTO_MANAGED.containsKey(autoManageActivity)) {
                        throw new IllegalStateException(
                                "Already managing a GoogleApiClient for this activity");
                    }
                    AUTO_MANAGED.put(autoManageActivity, client);
                }
            }
            return client;
        }
    }
}
