package com.torrorel.app4android.fragments;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.activities.MainActivity;
import com.torrorel.app4android.pojos.DownloadStatus;
import com.torrorel.app4android.pojos.Status;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Category;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.FileManager;
import com.torrorel.app4android.utils.TabInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiptsFragmentTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Receipt put(String merchant, int type, double amount, String currency, Date day) {
        Receipt receipt = new Receipt();
        receipt.setType(type);
        receipt.setStatus(Status.Normal.statusName);
        receipt.setCreated_date(DateUtil.getCurrentUTCDate());
        receipt.setReceipt_date(DateUtil.getUTCDateWithoutTime(day));
        receipt.setLast_modified_date(DateUtil.getCurrentUTCDate());
        receipt.setAccount_id(AccountSetting.getDefaultAccount());
        receipt.setCurrency(currency);
        receipt.setDownloadStatus(DownloadStatus.ALL_CREATE);
        Category category = RealmUtils.getEnabledCategoryList(type == 2 ? 2 : 1).get(0);
        receipt.setCategory(new Pair<>(category.getId(), null));
        receipt.setMerchant(merchant);
        receipt.setAmount(amount);
        FileManager.createReceipt(receipt, new ArrayList<>());
        return receipt;
    }

    static void dump(View v, String indent) {
        if (v instanceof TextView) System.out.println(indent + v.getClass().getSimpleName() + " '" + ((TextView) v).getText() + "' vis=" + v.getVisibility());
        else System.out.println(indent + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    @Test
    public void explore() {
        Intent intent = Users.signIn("ann@example.com");
        System.out.println("main currency " + AccountSetting.getMainCurrency() + " account " + AccountSetting.getDefaultAccount());
        put("Cafe", 1, 12.5, "USD", new Date());
        put("Boss", 2, 100, "EUR", new Date());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        home.findViewById(TabInfo.Receipts.getLayout_id()).performClick();
        idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) System.out.println("frag " + f + " hidden=" + f.isHidden());
        ReceiptsFragment list = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof ReceiptsFragment) list = (ReceiptsFragment) f;
        dump(list.getView(), "");
    }
}
