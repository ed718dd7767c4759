package com.torrorel.app4android.services;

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
import com.torrorel.app4android.fragments.ReceiptsFragment;
import com.torrorel.app4android.pojos.DownloadStatus;
import com.torrorel.app4android.pojos.Status;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Category;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.pojos.realm.TorrorelFolder;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.FileManager;
import com.torrorel.app4android.utils.TabInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncMachineTest {

    static long t0 = System.currentTimeMillis();

    static void log(String s) {
        System.out.println("XX " + (System.currentTimeMillis() - t0) + " " + s);
    }

    static void find(View v, String text, List<View> out) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text, out);
    }

    static ActivityController<MainActivity> open(Intent intent) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    static void switchTo(ActivityController<MainActivity> c, String email) {
        GoogleDriveUtils.logoutFunc(c.get(), false);
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void explore() throws Exception {
        t0 = System.currentTimeMillis();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Intent intent = Users.signIn("sync@example.com");
        log("A signed in");
        ActivityController<MainActivity> a = open(intent);
        Users.await(() -> SyncMachine.getInstance().isEmpty() && RealmUtils.listSyncItems().isEmpty());
        log("A full sync done");
        Receipt receipt = new Receipt();
        receipt.setType(1);
        receipt.setStatus(Status.Normal.statusName);
        receipt.setCreated_date(DateUtil.getCurrentUTCDate());
        receipt.setReceipt_date(DateUtil.getUTCDateWithoutTime(new Date()));
        receipt.setLast_modified_date(DateUtil.getCurrentUTCDate());
        receipt.setAccount_id(AccountSetting.getDefaultAccount());
        receipt.setCurrency("USD");
        receipt.setDownloadStatus(DownloadStatus.ALL_CREATE);
        Category category = RealmUtils.getEnabledCategoryList(1).get(0);
        receipt.setCategory(new Pair<>(category.getId(), null));
        receipt.setMerchant("Cafe");
        receipt.setAmount(12.5);
        FileManager.createReceipt(receipt, new ArrayList<>());
        String id = receipt.getId();
        Users.await(() -> RealmUtils.getReceiptById(id).getDownloadStatus() == DownloadStatus.ALL_SYNCED);
        log("A receipt synced");
        switchTo(a, null);
        Intent intentB = Users.signIn("Sync@Example.com");
        log("B signed in " + RealmUtils.getReceiptById(id) + " " + FileManager.baseFolder);
        ActivityController<MainActivity> b = open(intentB);
        Users.await(() -> RealmUtils.getReceiptById(id) != null);
        log("B has receipt " + RealmUtils.getReceiptById(id).getMerchant());
        Users.await(() -> SyncMachine.getInstance().isEmpty() && RealmUtils.listSyncItems().isEmpty());
        b.get().findViewById(TabInfo.Receipts.getLayout_id()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReceiptsFragment list = null;
        for (Fragment f : b.get().getSupportFragmentManager().getFragments()) if (f instanceof ReceiptsFragment) list = (ReceiptsFragment) f;
        List<View> found = new ArrayList<>();
        find(list.getView(), "Verified", found);
        log("found verified " + found.size());
        for (View v : found) { log(" view " + v + " parent " + v.getParent() + " clickable " + ((View) v.getParent()).isClickable()); }
        if (!found.isEmpty()) ((View) found.get(0).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        log("verified now " + RealmUtils.getReceiptById(id).isVerified());
        Users.await(() -> SyncMachine.getInstance().isEmpty() && RealmUtils.listSyncItems().isEmpty());
        for (TorrorelFolder f : RealmUtils.getList(TorrorelFolder.class)) log("BFOLDER " + f.getName() + " " + f.getFileId() + " " + f.getDescription() + " sync " + f.getLast_sync_date());
        switchTo(b, null);
        Intent intentA = Users.signIn("sync@example.com");
        log("A again " + FileManager.baseFolder + " verified " + RealmUtils.getReceiptById(id).isVerified());
        a = open(intentA);
        Users.await(() -> SyncMachine.getInstance().isEmpty() && RealmUtils.listSyncItems().isEmpty());
        Thread.sleep(500);
        Users.await(() -> SyncMachine.getInstance().isEmpty() && RealmUtils.listSyncItems().isEmpty());
        log("A verified " + RealmUtils.getReceiptById(id).isVerified());
        for (TorrorelFolder f : RealmUtils.getList(TorrorelFolder.class)) log("AFOLDER " + f.getName() + " " + f.getFileId() + " " + f.getDescription() + " sync " + f.getLast_sync_date());
    }
}
