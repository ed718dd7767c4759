package com.torrorel.app4android.fragments;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.activities.MainActivity;
import com.torrorel.app4android.pojos.DownloadStatus;
import com.torrorel.app4android.pojos.Status;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.ui.ReceiptType;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private static void store(ReceiptType type, double amount, Date day, boolean bill, boolean scanned) {
        Date now = DateUtil.getCurrentUTCDate();
        Receipt receipt = new Receipt();
        receipt.setType(type.getType());
        receipt.setDb_ver("4.0");
        receipt.setStatus(Status.Normal.statusName);
        receipt.setCreated_date(now);
        receipt.setReceipt_date(DateUtil.getUTCDateWithoutTime(day));
        receipt.setLast_modified_date(now);
        receipt.setAccount_id(AccountSetting.getDefaultAccount());
        receipt.setCurrency(AccountSetting.getMainCurrency());
        receipt.setDownloadStatus(DownloadStatus.ALL_CREATE);
        receipt.setCategory(type == ReceiptType.INCOME ? AccountSetting.getDefaultCategoryIncome() : AccountSetting.getDefaultCategoryExpense());
        receipt.setAmount(amount);
        receipt.setBill(bill);
        receipt.setScanned(scanned);
        FileManager.createReceipt(receipt, new ArrayList<>());
    }

    private static void dump(View v, String indent) {
        String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println("DUMP " + indent + v.getClass().getSimpleName() + " " + id + text + (v.getVisibility() == View.VISIBLE ? "" : " [" + v.getVisibility() + "]"));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void explore() {
        android.content.Intent intent = Users.signIn("dee@example.com");
        Calendar c = Calendar.getInstance();
        store(ReceiptType.INCOME, 1200, c.getTime(), false, false);
        store(ReceiptType.EXPENSE, 300.5, c.getTime(), true, false);
        store(ReceiptType.EXPENSE, 40, c.getTime(), false, true);
        c.add(Calendar.MONTH, -1);
        store(ReceiptType.EXPENSE, 77, c.getTime(), false, false);
        System.out.println("ACCT " + AccountSetting.getDefaultAccount() + " CAT " + AccountSetting.getDefaultCategoryExpense() + " CUR " + AccountSetting.getMainCurrency());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        dump(main.getWindow().getDecorView(), "");
        ViewPager pager = main.findViewById(R.id.viewpager);
        for (int i = 1; i < 4; i++) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            dump(pager, "P" + i + " ");
        }
    }
}
