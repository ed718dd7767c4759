/* Stand-in for the UserVoice SDK's UserVoice: init keeps the Config; launchUserVoice opens the
   stand-in portal screen (activity.PortalActivity) for its site and topic. */
package com.uservoice.uservoicesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.uservoice.uservoicesdk.activity.PortalActivity;

public final class UserVoice {

    private UserVoice() {
    }

    public static void init(Config config, Context context) {
        Session.getInstance().setConfig(config);
    }

    public static void launchUserVoice(Context context) {
        Intent intent = new Intent(context, PortalActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
