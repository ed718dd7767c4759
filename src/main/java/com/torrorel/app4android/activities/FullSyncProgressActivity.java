/*
 * Shows the progress of a full sync from EventBus events and closes when the sync reports its end.
 * The activity registers on the default bus in onCreate and unregisters in onDestroy, and both
 * handlers run on the main thread, so they can touch the views directly.
 */
package com.torrorel.app4android.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseActivity;
import com.torrorel.app4android.events.FullSyncEvent;
import com.torrorel.app4android.events.SyncMachineProgressEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FullSyncProgressActivity extends BaseActivity {


    private NumberProgressBar progressBar;
    private TextView update;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_sync_progress);

        update = findViewById(R.id.activity_full_sync_progress_update);
        progressBar = findViewById(R.id.activity_full_sync_progress_bar);
        // Matches the scaling in the progress handler, where a 0.0 to 1.0 fraction becomes 0 to
        // 100.
        progressBar.setMax(100);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FullSyncEvent event) {
        // On end the bar is set full and the screen is left through onBackPressed.
        if (event.isEnd()) {
            progressBar.setProgress(100);
            onBackPressed();

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SyncMachineProgressEvent event) {
        // A fraction of 0.42 shows as 42; when the current count is 0 the bar is left alone but
        // the text still updates.
        if (event.getProgressCurrent() != 0)
            progressBar.setProgress((int) (event.getProgress() * 100.0));
        update.setText(event.getProgressText());
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the bus from delivering to, and holding, the destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

}
