/* Stand-in for Twitter Kit's TwitterApiClient: Twitter's API cannot be reached from here, so every call
   it makes fails through the caller's callback. */
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;

import java.io.IOException;

import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Response;

public class TwitterApiClient {

    TwitterApiClient() {
    }

    public StatusesService getStatusesService() {
        // Every argument is ignored and no request is sent, unlike Twitter Kit, so each call this
        // service gives fails.
        return (status, inReplyToStatusId, possiblySensitive, latitude, longitude, placeId,
                displayCoordinates, trimUser, mediaIds) -> new UnreachableCall<Tweet>(
                "https://api.twitter.com/1.1/statuses/update.json");
    }

    private static final class UnreachableCall<T> implements Call<T> {

        private final String url;
        private boolean executed;
        private boolean canceled;

        UnreachableCall(String url) {
            this.url = url;
        }

        private IOException unreachable() {
            return new IOException("Twitter cannot be reached: " + url);
        }

        @Override
        public synchronized Response<T> execute() throws IOException {
            executed = true;
            throw unreachable();
        }

        /**
         * Unlike Retrofit, a second enqueue or execute on the same call does not throw
         * IllegalStateException here.
         */
        @Override
        public synchronized void enqueue(retrofit2.Callback<T> callback) {
            executed = true;
            new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(this, unreachable()));
        }

        @Override
        public synchronized boolean isExecuted() {
            return executed;
        }

        @Override
        public synchronized void cancel() {
            canceled = true;
        }

        @Override
        public synchronized boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<T> clone() {
            return new UnreachableCall<>(url);
        }

        @Override
        public Request request() {
            return new Request.Builder().url(url).build();
        }
    }
}
