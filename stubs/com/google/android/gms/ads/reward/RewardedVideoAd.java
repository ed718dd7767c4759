/* Stand-in for Google Mobile Ads' RewardedVideoAd: a load finishes on the main thread; a shown video
   plays through at once: opened, started, rewarded, completed, closed. An ad is used up by showing. */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {

    private static final RewardItem REWARD = new RewardItem() {
        @Override
        public String getType() {
            return "reward";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loading;
    private boolean loaded;

    public RewardedVideoAd() {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        if (loading || loaded) {
            return;
        }
        loading = true;
        handler.post(() -> {
            if (!loading) {
                return;
            }
            loading = false;
            loaded = true;
            if (listener != null) {
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(() -> {
            RewardedVideoAdListener watcher = listener;
            if (watcher == null) {
                return;
            }
            watcher.onRewardedVideoAdOpened();
            watcher.onRewardedVideoStarted();
            watcher.onRewarded(REWARD);
            watcher.onRewardedVideoCompleted();
            watcher.onRewardedVideoAdClosed();
        });
    }

    /**
     * Nothing plays in the background, so there is nothing to pause or resume.
     */
    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        loading = false;
        loaded = false;
    }
}
