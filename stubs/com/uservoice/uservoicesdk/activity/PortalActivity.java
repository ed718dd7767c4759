/* Stand-in for the UserVoice SDK's PortalActivity (support portal): a plain screen naming the site and
   the topic of the Config given to UserVoice.init. */
package com.uservoice.uservoicesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.torrorel.android.R;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.Session;

public class PortalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.standin_uservoice_portal);
        Config config = Session.getInstance().getConfig(this);
        if (config == null) {
            throw new IllegalStateException("UserVoice.init was not called");
        }
        ((TextView) findViewById(R.id.uservoice_site))
                .setText(getString(R.string.uservoice_portal_site, config.getSite()));
        ((TextView) findViewById(R.id.uservoice_topic)).setText(config.getTopicId() == -1
                ? getString(R.string.uservoice_portal_all_topics)
                : getString(R.string.uservoice_portal_topic, config.getTopicId()));
    }
}
