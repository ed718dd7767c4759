package com.torrorel.app4android.ui.more;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProbeMoreTest {
    @Test
    public void probe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Users.signIn("ann@example.com")).setup().get();
        main.findViewById(R.id.main_activity_tab4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup rows = main.findViewById(R.id.fragment_setting_content);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View r = rows.getChildAt(i);
            System.out.println("ROW " + ((TextView) r.findViewById(R.id.setting_detail_item_key)).getText() + " = "
                    + ((TextView) r.findViewById(R.id.setting_detail_item_value)).getText() + " shown=" + r.isShown());
        }
    }
}
